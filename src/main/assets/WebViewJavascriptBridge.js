// The page side of the bridge that CloudWebView and AuthorizedWebView speak (object mCloudJSBridge).
// Messages to the app are queued and announced by loading mc20150906://__QUEUE_MESSAGE__/; the app
// then calls _fetchQueue(), whose answer comes back as mc20150906://return/_fetchQueue/<json>.
// Messages from the app arrive through _handleMessageFromNative(json).
// The app joins the lines of this file without line breaks: every statement ends with a semicolon.
(function() {
    if (window.mCloudJSBridge) {
        return;
    }
    var SCHEME = 'mc20150906';
    var QUEUE_HAS_MESSAGE = '__QUEUE_MESSAGE__/';
    var sendMessageQueue = [];
    var receiveMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var uniqueId = 1;
    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function init(messageHandler) {
        if (mCloudJSBridge._messageHandler) {
            throw new Error('mCloudJSBridge.init called twice');
        }
        mCloudJSBridge._messageHandler = messageHandler;
        var queued = receiveMessageQueue;
        receiveMessageQueue = null;
        for (var i = 0; i < queued.length; i++) {
            dispatchMessageFromNative(queued[i]);
        }
    }

    function send(data, responseCallback) {
        doSend({ data: data }, responseCallback);
    }

    function registerHandler(handlerName, handler) {
        messageHandlers[handlerName] = handler;
    }

    function callHandler(handlerName, data, responseCallback) {
        doSend({ handlerName: handlerName, data: data }, responseCallback);
    }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        messagingIframe.src = SCHEME + '://' + QUEUE_HAS_MESSAGE;
    }

    function fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        messagingIframe.src = SCHEME + '://return/_fetchQueue/' + encodeURIComponent(messageQueueString);
    }

    function dispatchMessageFromNative(messageJSON) {
        setTimeout(function() {
            var message = JSON.parse(messageJSON);
            var responseCallback;
            if (message.responseId) {
                responseCallback = responseCallbacks[message.responseId];
                if (!responseCallback) {
                    return;
                }
                responseCallback(message.responseData);
                delete responseCallbacks[message.responseId];
            } else {
                if (message.callbackId) {
                    var callbackResponseId = message.callbackId;
                    responseCallback = function(responseData) {
                        doSend({ responseId: callbackResponseId, responseData: responseData });
                    };
                }
                var handler = mCloudJSBridge._messageHandler;
                if (message.handlerName) {
                    handler = messageHandlers[message.handlerName];
                }
                if (handler) {
                    handler(message.data, responseCallback);
                }
            }
        });
    }

    function handleMessageFromNative(messageJSON) {
        if (receiveMessageQueue) {
            receiveMessageQueue.push(messageJSON);
        } else {
            dispatchMessageFromNative(messageJSON);
        }
    }

    var mCloudJSBridge = window.mCloudJSBridge = {
        init: init,
        send: send,
        registerHandler: registerHandler,
        callHandler: callHandler,
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('mCloudJSBridgeReady');
    readyEvent.bridge = mCloudJSBridge;
    document.dispatchEvent(readyEvent);
})();

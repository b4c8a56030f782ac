/*
 * Runs a loop on a worker thread using template hooks. Subclasses override onPrepare, onLoop and
 * onFinish, start sets running before the thread begins, and cancel clears it. An exception from
 * onLoop is printed and the loop goes on. The loop exits only after the current onLoop returns
 * with running false, and then onFinish runs.
 */
package com.taltavel.lmtpdecorder.help;

public class PollingThread extends Thread {
    public boolean running = false;

    @Override
    public final void run() {
        onPrepare();
        while (running) {
            try {
                onLoop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        onFinish();
    }

    @Override
    public synchronized void start(){
        // running must be set before super.start; otherwise run could see false and end at once.
        running = true;
        super.start();
    }

    public void cancel(){
        if(!running){
            return;
        }
        running = false;
    }

    public void onLoop(){};
    public void onPrepare(){};
    public void onFinish(){};
}

/*
 * Client-side handle for MediaPlayerService: it binds to and starts the service, keeps the AIDL
 * interface it receives and forwards playback calls to it. The interface is only set in
 * onServiceConnected, some time after bind returns, so until then each forwarding method returns
 * its default (false, 0 or -1) without reaching the player. Remote failures are caught and
 * printed, never rethrown, so callers see only those defaults. The order the code supports is
 * setListener, bind, playback calls, then stop or shutdown.
 */
package com.sellarel.media.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sellarel.media.aidl.MediaServiceConnect;
import com.sellarel.media.bean.Media;
import com.sellarel.media.listener.MediaPlaybackListener;

import java.util.List;

public class ServiceManager {
	
	private Context context;
	private MediaServiceConnect service;
	private ServiceConnection connection;
	/**
	 * A boxed Boolean set to false in initConnection, so it is never null when bind and the others
	 * unbox it.
	 */
	private Boolean bound;
	private MediaPlaybackListener listener;
	
	public ServiceManager(Context context) {
		this.context = context;
		initConnection();
	}

	private void initConnection() {
		
		connection = new ServiceConnection() {

			// Leaves service and bound as they are when the connection drops.
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// asInterface returns the local stub when the service runs in this process and a
				// proxy otherwise.
				ServiceManager.this.service =  MediaServiceConnect.MediaServiceConnectStub.asInterface(service);
				
				// The listener must be set through setListener before the connection completes,
				// because onServiceConnectComplete is called on it directly.
				if(ServiceManager.this.service != null) {
					ServiceManager.this.listener.onServiceConnectComplete();
				}
			}
		};
		bound = false;
		service = null;
	}
	
	public boolean bind() {
		// bound is set as soon as bindService is requested, before any connection exists, so a
		// second bind returns true without binding again.
		if(bound) {
			return true;
		}
		
		if(context != null) {
			Intent intent = new Intent(context, MediaPlayerService.class);
			context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
			// BIND_AUTO_CREATE creates the service; startService also marks it started, so it
			// keeps running after unbind until stopService in stop or shutdown.
			context.startService(intent);
			
			bound = true;
			return true;
		}
		return false;
	}

	public void unbind() {
		// Only the binding is released; the started service and its player keep running and the
		// service field keeps its value.
		if(context == null || !bound) {
			return;
		}
		context.unbindService(connection);
		bound = false;
	}
	
	public boolean stop() {	
		if(!bound) {
			return true;
		}
		
		if(context != null) {
			// Unlike shutdown, this does not reset the remote player first; the service's
			// onDestroy resets it once the service is destroyed.
			context.unbindService(connection);
			
			Intent intent = new Intent(context, MediaPlayerService.class);
			context.stopService(intent);
			
			service = null;
			bound = false;
			return true;
		}
		return false;
	}
	
	public void shutdown() {
		if(bound) {
			try {
				// The remote player is reset while the binding still exists; a failure there is
				// printed and the unbind and stop still happen.
				service.reset();
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.unbindService(connection);
			
			Intent intent = new Intent(context, MediaPlayerService.class);
			context.stopService(intent);
			
			service = null;
			bound = false;
		}
	}
	
	public void reset() {
		if(bound) {
			try {
				// This resets the remote player through reset(), which clears the playlist and puts
				// its state back to -1.
				service.reset();
			} catch (Exception e) {
			}
		}
	}

	public void setListener(MediaPlaybackListener listener) {
		this.listener = listener;
	}

	public void setPlaylist(List<Media> medias) {
		// Does nothing before the connection completes, so a playlist set right after bind is not
		// delivered.
		if(service != null) {
			try {
				service.setPlaylist(medias);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean start() {
		if(service != null) {
			try {
				return service.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean play(int index) {
		if(service != null) {
			try {
				return service.play(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean pause() {
		if(service != null) {
			try {
				return service.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean stopPlayback() {
		if(service != null) {
			try {
				return service.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean seekTo(int position) {
		if(service != null) {
			try {
				return service.seekTo(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public int getCurrentPosition() {
		if(service != null) {
			try {
				return service.getCurrentPosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public int getDuration() {
		if(service != null) {
			try {
				return service.getDuration();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public int getCurrentIndex() {
		if(service != null) {
			try {
				return service.getCurrentIndex();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The unconnected default is 0, while the player itself reports -1 when it has no track.
		return 0;
	}

	public int getState() {
		if(service != null) {
			try {
				return service.getState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// -1 matches the player's no-file state, so callers see the same value whether unconnected
		// or empty.
		return -1;
	}

	public void setRepeatMode(int repeatMode) {
		if(service != null) {
			try {
				service.setRepeatMode(repeatMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

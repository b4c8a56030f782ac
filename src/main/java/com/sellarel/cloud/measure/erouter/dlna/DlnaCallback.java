/*
 * Listener through which device, disk, transfer progress, disconnect and update events are
 * delivered.
 */
package com.sellarel.cloud.measure.erouter.dlna;

public interface DlnaCallback {
	public void onDeviceAdded(String clientId);
	public void onFileAdded(DlnaFile f);
	public void onFileRemoved();
	public void onProgress(DlnaFile f,String progress,String duration);
    public void onUpgradeStatus(boolean update);
	public void onDisconnected();
}

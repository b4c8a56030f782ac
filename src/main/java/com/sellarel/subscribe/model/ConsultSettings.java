package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.sellarel.subscribe.CheckListHelper;

import java.io.Serializable;

/**
 * Every setter except setRemark notifies data binding. A remark change does not refresh bound
 * views.
 */
public class ConsultSettings extends BaseObservable implements Serializable{

    private String title;
    private String url;
    private int duration; //录音时长
    private String filePath;
    private String remark;

    public int getDuration() {
        return duration;
    }

    /**
     * Notifies binding so views showing the recording length update.
     */
    public void setDuration(int duration) {
        this.duration = duration;
        notifyPropertyChanged(CheckListHelper.duration);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        notifyPropertyChanged(CheckListHelper.filePath);
    }

    public void setTitle(String title) {
        this.title = title;
        System.out.println(">>>" + title);
        notifyPropertyChanged(CheckListHelper.title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        notifyPropertyChanged(CheckListHelper.url);
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}

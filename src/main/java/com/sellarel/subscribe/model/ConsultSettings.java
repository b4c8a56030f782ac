/*
 * Observable holder for a consult entry's settings, including a recorded duration and file path.
 * Setters for duration, filePath, title and url notify data binding through their BR ids, so bound
 * views refresh. setRemark only stores the value.
 */
package com.sellarel.subscribe.model;

import android.databinding.BaseObservable;

import com.sellarel.subscribe.BR;

import java.io.Serializable;

public class ConsultSettings extends BaseObservable implements Serializable{

    private String title;
    private String url;
    private int duration; //录音时长
    private String filePath;
    private String remark;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        notifyPropertyChanged(BR.duration);
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        notifyPropertyChanged(BR.filePath);
    }

    /**
     * Besides notifying, prints the title to standard output.
     */
    public void setTitle(String title) {
        this.title = title;
        System.out.println(">>>" + title);
        notifyPropertyChanged(BR.title);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        notifyPropertyChanged(BR.url);
    }

    public void setRemark(String remark)
    {
        this.remark = remark;
    }
}

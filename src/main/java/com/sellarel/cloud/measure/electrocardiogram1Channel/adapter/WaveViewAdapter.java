/*
 * Feeds a RecyclerView of ECG wave pages, one bitmap per item, from startTime to endTime in steps
 * of 5. Each bind asks RecordDataCache to cache waves at the item's time, then has one of three
 * EcgPaperRenderer instances, picked by position, draw the page. The renderers are built once in
 * the constructor from the activity's display metrics. A listener set through setItemClickListener
 * is attached to each holder's image when the holder is created.
 */
package com.sellarel.cloud.measure.electrocardiogram1Channel.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.measure.electrocardiogram1Channel.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram1Channel.widget.EcgPaperRenderer;
import com.sellarel.mcloud.rafy.R;

public class WaveViewAdapter extends RecyclerView.Adapter {

    private Paint paint = new Paint();
    /**
     * Three renderers are shared round-robin by position; each has its buffers set up once in the
     * constructor.
     */
    private EcgPaperRenderer[] waveViews = new EcgPaperRenderer[3];
    private LayoutInflater inflater;
    private int startTime;
    private int endTime;

    public WaveViewAdapter(Activity context, int startTime, int endTime) {
        inflater = LayoutInflater.from(context);
        this.startTime = startTime;
        this.endTime = endTime;

        paint.setTextSize(80);
        paint.setColor(Color.MAGENTA);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        for (int i = 0; i < waveViews.length; i++) {
            waveViews[i] = new EcgPaperRenderer(dm);
            waveViews[i].initBuffers();
        }

    }

    private View.OnClickListener itemClickListener;

    /**
     * Must be called before holders are created, because WaveViewHolder only attaches the listener
     * in its constructor; holders that already exist keep none.
     */
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Rounds the span up to whole steps of 5: start 0 and end 12 give (12 + 4) / 5 = 3 items, at
     * times 0, 5 and 10.
     */
    @Override
    public int getItemCount() {
        return (endTime - startTime + 4) / 5;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((WaveViewHolder) holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WaveViewHolder) holder, position);
    }

    public WaveViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the inflater does not apply the item root's layout
        // parameters.
        View v = inflater.inflate(R.layout.dcg1_wave_item, null);
        return new WaveViewHolder(v);
    }

    public void bindHolder(WaveViewHolder holder, int position) {
        // Cleared on each bind so a reused holder shows no earlier text.
        holder.name.setText("");

        Bitmap bitmap = renderWave(position);
        holder.image.setImageBitmap(bitmap);
    }

    public void recycleHolder(WaveViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * 绘制第position个波形。
     */
    private Bitmap renderWave(int position) {
        // With startTime 100, position 4 maps to time 120; caching is requested before the page is
        // drawn.
        int time = startTime + position * 5;
        Log.v("WaveViewAdapter", "zeg position=" + position + ", time = " + time);
        RecordDataCache.getInstance().cacheWaves(time, 30);
        // Positions 0, 3, 6 and so on share renderer 0, and likewise for the other two.
        Bitmap bitmap = waveViews[position % 3].renderPage(time);
        return bitmap;
    }

    /**
     * Non-static so its constructor can read the adapter's itemClickListener.
     */
    public class WaveViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;

        public WaveViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.plane);
            name = (TextView) itemView.findViewById(R.id.name);
            if (itemClickListener != null) {
                image.setOnClickListener(itemClickListener);
            }
        }

    }
}

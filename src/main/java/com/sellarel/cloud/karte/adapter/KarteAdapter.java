/*
 * Lists record entries in a RecyclerView. Each row shows a date, content rendered as HTML with
 * every [[...]] span turned into bold black text, and a five-column grid of attachment images with
 * its own KarteImageAdapter. setKartes replaces the list and refreshes the view, and a null list
 * shows no rows.
 */
package com.sellarel.cloud.karte.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.cloud.karte.bean.Karte;
import com.sellarel.mcloud.rafy.R;

import java.util.ArrayList;
import java.util.List;

public class KarteAdapter extends RecyclerView.Adapter {
    private List<Karte> kartes;

    public void setKartes(List<Karte> kartes) {
        this.kartes = kartes;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KarteViewHolder(LayoutInflater.from(parent.getContext())
                                                 .inflate(R.layout.item_karte_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((KarteViewHolder) holder).bind(kartes.get(position));
    }

    @Override
    public int getItemCount() {
        return null == kartes ? 0 : kartes.size();
    }

    // Collects every marker (including its two-character delimiters) found in the content
    private List<String> splitMarkers(String content, String startMarker, String endMarker) {
        // Example: for "a[[x]]b", startPos is 1 and endPos is 4, so "[[x]]" is added and the loop
        // continues with "b". That text lacks both markers, which ends the loop.
        ArrayList<String> list = new ArrayList<>();
        while (content.contains(startMarker) && content.contains(endMarker)) {
            int startPos = content.indexOf(startMarker);
            int endPos = content.indexOf(endMarker);
            if (startPos < endPos) {
                String roleName = content.substring(startPos, endPos + 2);
                list.add(roleName);
                content = content.substring(endPos + 2);
            } else {
                // When a "]]" comes before the next "[[", the text is cut at the "[[" so the stray
                // closer is dropped and the next pass pairs the markers correctly; for example "]]
                // [[y]]" becomes "[[y]]".
                content = content.substring(startPos);
            }
        }
        return list;
    }

    public class KarteViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView contentView;
        private RecyclerView imageList;

        public KarteViewHolder(View view) {
            super(view);

            dateView = (TextView) view.findViewById(com.sellarel.profile.R.id.tv_date);
            contentView = (TextView) view.findViewById(com.sellarel.mchat.R.id.tv_content);
            imageList = (RecyclerView) view.findViewById(com.sellarel.mchat.R.id.rlv);
            imageList.setLayoutManager(new GridLayoutManager(view.getContext(), 5));
        }

        public void bind(Karte karte) {
            dateView.setText(karte.date);

            if (TextUtils.isEmpty(karte.content)) {
                contentView.setText("");
            } else {
                // Newlines are turned into <br/> first because Html.fromHtml treats raw newlines
                // as plain whitespace.
                String contentStr = karte.content.replace("\n", "<br/>");
                List<String> markers = splitMarkers(contentStr, "[[", "]]");
                for (String marker : markers) {
                    // replace swaps every occurrence, so "[[x]]" becomes x wrapped in bold black
                    // font tags. A marker that appears twice in the list then finds nothing left
                    // to replace.
                    contentStr = contentStr.replace(marker, "<b><font color=\"#000000\">" + marker
                            .substring(2, marker.length() - 2) + "</font></b>");
                }
                contentView.setText(Html.fromHtml(contentStr));
            }

            // A new image adapter is built on every bind with the add button off, so each position
            // in the grid is an image.
            KarteImageAdapter adapter = new KarteImageAdapter();
            adapter.setImages(karte.getAttachments());
            imageList.setAdapter(adapter);
        }
    }
}

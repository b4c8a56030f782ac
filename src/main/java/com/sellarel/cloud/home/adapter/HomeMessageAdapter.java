package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.allenliu.badgeview.BadgeView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.cloud.home.bean.HomeMessage;
import com.sellarel.cloud.home.contract.HomeCallback;
import com.sellarel.cloud.karte.adapter.SimpleImageAdapter;
import com.sellarel.framework.FrameworkLog;
import com.sellarel.framework.util.CollectionUtil;
import com.sellarel.ImageLoader;
import com.sellarel.mcloud.kidney.databinding.ServiceDetailBinding;
import com.sellarel.mcloud.kidney.databinding.ServiceItemOneBinding;
import com.sellarel.mcloud.kidney.databinding.ServiceItemTwoBinding;
import com.sellarel.mcloud.rafy.R;
import com.sellarel.subscribe.adapter.SimpleVoiceAdapter;
import com.sellarel.widget.AvatarTransformation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * {@link android.support.v7.widget.RecyclerView}的Adapter，主要用于构建首页的消息列表。
 */
public class HomeMessageAdapter extends RecyclerArrayAdapter<HomeMessage> {

    private HomeCallback listener;

    public HomeMessageAdapter(Context context, HomeCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The message type doubles as the view type. Values 2 and 3 match the cases in b below, and
     * every other value gets the service layout.
     */
    @Override
    public int getViewType(int position) {
        // 私医消息中，Type本身有意义
        // type 2 私医
        // type 3 旧的私医消息附加消息的额外样式
        return getItem(position).getType();
    }

    /**
     * Unknown types fall back to the service holder instead of failing.
     */
    @Override
    public com.jude.easyrecyclerview.adapter.BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {

        com.jude.easyrecyclerview.adapter.BaseViewHolder viewHolder;
        switch (viewType) {
            case 2:
                viewHolder = new DoctorTalkViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_holder_home_cloud_doctor_talk_msg, parent, false), listener);
                break;
            case 3:
                viewHolder = new FormerMsgViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_holder_home_cloud_former_msg, parent, false), listener);
                break;
            default:
                viewHolder = new ServiceMsgViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.view_holder_home_cloud_service_msg, parent, false), listener);
                break;
        }
        return viewHolder;
    }

    /**
     * Holder for type 3. The extra view is shown only when the content text fits on one line.
     */
    private class FormerMsgViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HomeMessage> implements View.OnClickListener, ViewTreeObserver.OnPreDrawListener {

        private ServiceItemOneBinding binding;
        private HomeCallback listener;

        private BadgeView badge;

        public FormerMsgViewHolder(View itemView, HomeCallback listener) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
            this.listener = listener;

            // A tap anywhere on the row passes the bound message to the callback.
            binding.getRoot().setOnClickListener(this);

            badge = com.allenliu.badgeview.BadgeFactory.create(binding.getRoot().getContext())
                    .setBadgeBackground(Color.parseColor("#FB3E3E")).setWidthAndHeight(8, 8);
        }

        @Override
        public void setData(HomeMessage data) {
            super.setData(data);
            binding.setItem(data);

            ImageLoader.with(binding.getRoot().getContext())
                    .load(data.getAvatar()).transform(new AvatarTransformation())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(binding.avatarIcon);

            // Read state is checked on every bind, because holders are reused for other messages.
            if (!data.isRead()) {
                badge.bind(binding.avatarIcon);
            } else {
                badge.unbind();
            }
        }

        @Override
        public void onClick(View v) {
            listener.onModuleLoaded(binding.getItem());
        }

        /**
         * The listener removes itself first, so it runs at most once per registration. Returning
         * false cancels this frame, so the next draw uses the new visibility of the extra view.
         */
        @Override
        public boolean onPreDraw () {

            FrameworkLog.logInfo("ServiceAd", "onPreDraw,text view was visible" + (binding.extraView.getVisibility() == View.VISIBLE ? "true" : "false"));
            binding.contentText.getViewTreeObserver().removeOnPreDrawListener(this);

            // Two or more lines hide the extra view. One line, or zero before layout, shows it.
            if (binding.contentText.getLineCount() > 1) {
                binding.extraView.setVisibility(ViewGroup.GONE);
                FrameworkLog.logInfo("ServiceAd", "can not visible" + binding.contentText.getLineCount());

            } else {
                FrameworkLog.logInfo("ServiceAd", "was visible" + binding.contentText.getLineCount());
                binding.extraView.setVisibility(ViewGroup.VISIBLE);
            }

            return false;
        }
    }

    /**
     * Holder for type 2. It shows article and link previews, plus voice or image attachment lists.
     */
    private class DoctorTalkViewHolder extends BaseMessageViewHolder implements View.OnClickListener, View.OnTouchListener {

        private ServiceDetailBinding binding;
        private HomeCallback listener;

        private BadgeView badge;

        public DoctorTalkViewHolder(View itemView, HomeCallback listener) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
            this.listener = listener;

            badge = com.allenliu.badgeview.BadgeFactory.create(binding.getRoot().getContext())
                    .setBadgeBackground(Color.parseColor("#FB3E3E")).setWidthAndHeight(8, 8);

            // The lists and their adapters are set up once per holder. Each bind only replaces
            // their data.
            setupRecyclers(itemView.getContext(), binding.voiceList, binding.imgList);

            // Taps would otherwise stay in the nested lists. Forwarding them makes a tap on an
            // attachment still open the message.
            binding.imgList.setOnTouchListener(this);
            binding.voiceList.setOnTouchListener(this);

            binding.rootLayout.setOnClickListener(this);
        }

        @Override
        public void setData(HomeMessage data) {
            super.setData(data);

            // With no article and no link, the description gets two lines. With either preview it
            // is cut to one line.
            if (data.getArticle() == null && data.getLink() == null) {
                binding.descriptionText.setMaxLines(2);
            } else {
                if (data.getArticle() != null) {
                    ImageLoader.with(binding.getRoot().getContext())
                            .load(data.getArticle().getImageUrl())
                            .into(binding.articleImage);
                }

                if (data.getLink() != null) {
                    ImageLoader.with(binding.getRoot().getContext())
                            .load(data.getLink().getImageUrl())
                            .into(binding.linkImage);
                }

                binding.descriptionText.setMaxLines(1);
            }

            binding.setItem(data);
            // This runs for every message, so a reused holder loses stale attachments even when
            // the new message has none.
            bindAttachments(data);

            ImageLoader.with(binding.getRoot().getContext())
                    .load(data.getAvatar()).transform(new AvatarTransformation())
                    .diskCacheStrategy(DiskCacheStrategy.DATA).into(binding.avatarIcon);

            if (!data.isRead()) {
                badge.bind(binding.avatarIcon);
            } else {
                badge.unbind();
            }

        }

        @Override
        public void onClick(View v) {
            listener.onModuleLoaded(binding.getItem());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The click fires when the finger lifts. Returning false leaves the event to the list
            // itself, so it can still scroll.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                binding.rootLayout.performClick();
            }
            return false;
        }
    }

    /**
     * Shared setup and binding for holders that show voice and image attachment lists.
     */
    private static class BaseMessageViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HomeMessage> {

        protected SimpleVoiceAdapter voiceAdapter;
        private View voiceRecycler;

        protected SimpleImageAdapter imageAdapter;
        private View imageRecycler;


        public BaseMessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Must run before bindAttachments, which uses both views and both adapters. Images are
         * laid out in a vertical staggered grid of four columns.
         */
        protected void setupRecyclers(Context context, EasyRecyclerView voiceRecycler, EasyRecyclerView imageRecycler) {
            this.voiceRecycler = voiceRecycler;
            this.imageRecycler = imageRecycler;

            voiceRecycler.setLayoutManager(new LinearLayoutManager(context));
            voiceAdapter = new SimpleVoiceAdapter(itemView.getContext());
            voiceRecycler.setAdapter(voiceAdapter);

            imageAdapter = new SimpleImageAdapter(context);
            imageRecycler.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
            imageRecycler.setAdapter(imageAdapter);

        }

        protected void bindAttachments(HomeMessage data) {
            // Both lists are hidden first. The branches below only ever make one of them visible
            // again.
            imageRecycler.setVisibility(View.GONE);
            voiceRecycler.setVisibility(View.GONE);

            // A message with an article shows no attachments.
            if (data.getArticle() != null) {
                return;
            }

            // Voices take priority. Images are tried only when there are no voices.
            if (!CollectionUtil.isEmpty(data.getVoices())) {
                voiceRecycler.setVisibility(View.VISIBLE);
                voiceAdapter.setVoices(data.getVoices());
            } else {
                voiceRecycler.setVisibility(View.GONE);
                // 附件是图片时显示图片列表
                showImages(data);
            }
        }

        /**
         * The attachment is a comma-separated list, and every entry must look like an image or the
         * grid stays hidden. For example, "a.jpg,b.PNG" shows two images, while "a.jpg,b.pdf"
         * shows none.
         */
        private void showImages(HomeMessage data) {
            if (!TextUtils.isEmpty(data.getAttachment())) {
                try {
                    // split drops trailing empty strings. So "a.jpg," gives one entry, and ","
                    // gives none and takes the else branch.
                    ArrayList<String> imgList = new ArrayList<>(Arrays.asList(data.getAttachment().split(",")));

                    if (!imgList.isEmpty()) {
                        // 判断是否是图片
                        int size = imgList.size();
                        for (int i = 0; i < size; i++) {

                            // Matching ignores case through toLowerCase. The group has an empty
                            // alternative, so a name ending in a bare dot also passes. An empty
                            // entry, as from ",a.jpg", has no dot and fails.
                            if (!imgList.get(i).toLowerCase().matches("^.*?\\.(bmp|gif|jpeg|jpg|png|)$")) {
                                return;
                            }
                        }
                        imageRecycler.setVisibility(View.VISIBLE);
                        imageAdapter.setImages(imgList);
                    } else {
                        imageRecycler.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    // Any failure while parsing hides the grid and logs the raw attachment string.
                    imageRecycler.setVisibility(View.GONE);
                    FrameworkLog.logError(getClass().getSimpleName(), "attachments convert error!" + data.getAttachment());
                }
            } else {
                imageRecycler.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The target's layout params must be MarginLayoutParams. The value is rounded, so 7.5 becomes
     * 8, and the other three margins are kept.
     */
    public static void setBottomMargin(View target, float bottomMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Math.round(bottomMargin));
        target.setLayoutParams(params);
    }

    /**
     * Holder for every type other than 2 and 3.
     */
    private class ServiceMsgViewHolder extends com.jude.easyrecyclerview.adapter.BaseViewHolder<HomeMessage> implements View.OnClickListener {

        private ServiceItemTwoBinding binding;
        private HomeCallback listener;

        private BadgeView badge;

        public ServiceMsgViewHolder(View view, HomeCallback listener) {
            super(view);

            this.binding = DataBindingUtil.bind(view);
            this.listener = listener;

            binding.getRoot().setOnClickListener(this);

            badge = com.allenliu.badgeview.BadgeFactory.create(binding.getRoot().getContext())
                    .setBadgeBackground(Color.parseColor("#FB3E3E")).setWidthAndHeight(8, 8);
        }

        @Override
        public void setData(HomeMessage data) {
            super.setData(data);
            binding.setItem(data);

            ImageLoader.with(binding.getRoot().getContext())
                    .load(data.getAvatar())
                    .transform(new AvatarTransformation())
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(binding.avatarIcon);

            if (!data.isRead()) {
                badge.bind(binding.avatarIcon);
            } else {
                badge.unbind();
            }
        }

        @Override
        public void onClick(View v) {
            listener.onModuleLoaded(binding.getItem());
        }
    }
}

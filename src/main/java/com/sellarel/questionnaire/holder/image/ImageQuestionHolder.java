/*
 * Manages a photo-answer row: the stored value is a comma-separated list of image URLs shown in a
 * four-column grid, with an add tile and tappable thumbnails. Adding starts a multi-image selector
 * whose result, passed into onActivityResult, is uploaded by a QuestionnaireImageController;
 * uploaded URLs are appended to the grid and rejoined into the question value. Tapping a thumbnail
 * opens PictureActivity, and a URL it returns is removed and the value rejoined. setAccount must
 * run before bind, because bind builds the controller with the current account and file names use
 * its id.
 */
package com.sellarel.questionnaire.holder.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.ClickDialogFragment;
import com.sellarel.framework.util.StringUtil;
import com.sellarel.mcloud.image.AbsImageMultipleView;
import com.sellarel.mcloud.image.ImageSelector;
import com.sellarel.mcloud.util.FileNameUtils;
import com.sellarel.picture.PictureActivity;
import com.sellarel.profile.R;
import com.sellarel.profile.databinding.ImageItemBinding2;
import com.sellarel.questionnaire.adapter2.PhotoListAdapter;
import com.sellarel.questionnaire.adapter.QuestionnaireChangeListener;
import com.sellarel.questionnaire.adapter.QuestionnaireItemView;
import com.sellarel.questionnaire.controller.QuestionnaireImageController;
import com.sellarel.questionnaire.model2.BaseQuestion;
import com.sellarel.questionnaire.model2.ImageQuestion;
import com.sellarel.questionnaire.util.ViewLayoutUtils;
import com.sellarel.widget.recyclerview.FullyGridLayoutManager;
import com.sellarel.widget.recyclerview.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageQuestionHolder extends RecyclerView.ViewHolder implements QuestionnaireItemView {
    private ImageItemBinding2 binding;

    protected PhotoListAdapter imageAdapter;
    protected QuestionnaireImageController imageController;
    protected QuestionnaireChangeListener listener;

    protected Account account;
    /**
     * Receives this holder whenever a selector or viewer activity is started from it.
     */
    protected ImageChangeListener callback;
    protected boolean editable;

    protected AppCompatActivity activity;

    private ImageQuestion question;

    public ImageQuestionHolder(View itemView, ImageChangeListener callback) {
        super(itemView);

        binding = DataBindingUtil.bind(itemView);
        this.callback = callback;
    }

    public void setAccount(Account account) {
        this.account = account;
    }


    @Override
    public void setChangeListener(QuestionnaireChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setHighlighted(boolean highlight) {
        if (highlight) {
            binding.rootLayout.setBackgroundColor(0x32FF7373);
        } else {
            binding.rootLayout.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void bind(final BaseQuestion question, final int index) {
        this.question = (ImageQuestion) question;
        binding.titleText.setText(this.question.title);

        // The row's context must be an AppCompatActivity; the activity is also used to start the
        // selector and viewer for results.
        activity = (AppCompatActivity) itemView.getContext();
        // A fresh adapter each bind, so images from a previously bound question do not carry over.
        imageAdapter = new PhotoListAdapter();
        ArrayList<String> imageLists = new ArrayList<>();
        // A blank value leaves the adapter empty; otherwise e.g. u1,u2 becomes two images.
        if (!StringUtil.isBlank(this.question.getValue())) {
            imageLists.addAll(Arrays.asList(this.question.getValue().split(",")));
            imageAdapter.setImages(imageLists);
        }
        imageAdapter.addClickListeners(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, final int position) {
                if (v.getId() == R.id.iv_add_questionnaire) {
                    ClickDialogFragment newInstance = ClickDialogFragment.newInstance(R.layout.pic_select_pop_window_questionnaire, new int[]{R.id.tv_select_pic, R.id.tv_call_off});
                    newInstance.setDefaultClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.tv_select_pic) {
                                // Only the remaining slots may be picked, e.g. an image count of 9
                                // with 4 shown allows 5; the result is clamped at 0 if more are
                                // already shown.
                                int display = ImageQuestionHolder.this.question.getImageCount() - imageAdapter.getImages().size();
                                ImageSelector.startMultipleSelector(activity, 0, Math.max(0, display), true);
                                callback.onImageChanged(ImageQuestionHolder.this);
                            } else if (v.getId() == R.id.tv_call_off) {
                                // ignore
                            }
                        }
                    });
                    newInstance.show(((AppCompatActivity) itemView.getContext()).getSupportFragmentManager(), "BottomFragment");
                } else if (v.getId() == R.id.iv_img_questionnaire) {
                    Intent mIntent = new Intent(itemView.getContext(), PictureActivity.class);
                    // Request code 103 is the one onActivityResult treats as a viewer result that
                    // names an image to remove.
                    mIntent.putExtra("del", "Y");
                    mIntent.putExtra("url", imageAdapter.getImages().get(position));
                    mIntent.putStringArrayListExtra("img_url_list", imageAdapter.getImages());
                    activity.startActivityForResult(mIntent, 103);
                    callback.onImageChanged(ImageQuestionHolder.this);
                }
            }
        });
        binding.imageList.setLayoutManager(new FullyGridLayoutManager(activity, 4));
        binding.imageList.setAdapter(imageAdapter);

        initImageController(activity, new QuestionnaireImageController.FileNameCreator() {
            @Override
            public String create(LocalMedia media) {
                // Names every upload from the account id and the question's profileId, with a jpg
                // extension.
                return FileNameUtils.buildFileName(account.getId(), ImageQuestionHolder.this.question.profileId, "jpg");
            }
        });

        ViewLayoutUtils.setViewExpanded(itemView, this.question.visible, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Applied after the adapter is attached; the adapter is created anew each bind, so edit
        // state must be reset here.
        imageAdapter.setEditable(editable);
    }


    private void initImageController(final AppCompatActivity activity, QuestionnaireImageController.FileNameCreator fileNameCreator) {
        imageController = new QuestionnaireImageController(new AbsImageMultipleView<String>(activity) {

            @Override
            protected void onDialogCancel(DialogInterface dialog) {
                if (null != imageController) {
                    // Cancelling the controller's dialog resets it; the null check covers the
                    // window before the field is assigned.
                    imageController.reset();
                }
            }

            @Override
            public void showImages(List<String> images) {
                super.showImages(images);
                // An empty batch changes nothing, so the question value is not rewritten.
                if (images.size() > 0) {
                    for (String image : images) {
                        imageAdapter.addImage(image);
                    }

                    // The value is rebuilt from the adapter, which now holds both earlier and
                    // newly uploaded images.
                    question.setValue(imageAdapter.joinImages());
                    imageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void addImage(List<String> paths, String taskName) {
            }


        }, account, fileNameCreator);

        imageController.observeLifecycle(activity);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including cancel, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case PictureConfig.CHOOSE_REQUEST:
                // Hands the selected media to the controller; the grid grows only through
                // showImages above.
                imageController.upload(PictureSelector.obtainMultipleResult(data));
                break;
            case 103:
                // The viewer result must carry the removed image's url extra; a null intent is
                // ignored.
                if (data == null) {
                    return;
                }
                String url = data.getStringExtra("url");
                imageAdapter.removeImage(url);
                question.setValue(imageAdapter.joinImages());
                break;
        }
    }

    /**
     * Gives the owner the holder that started an activity, whose onActivityResult then expects the
     * matching result.
     */
    public interface ImageChangeListener {
        void onImageChanged(ImageQuestionHolder holder);
    }
}

/*
 * Shows a paged, pull-to-refresh list of service notices with comments and likes for one account
 * and service. onViewCreated reads the arguments, builds the layout manager, smooth scroller and
 * DoctorTalkAdapter, wires the listeners and loads the first page. Posting a comment or a like
 * sends a request, then fetches that single notice again, and updateComment swaps it into the
 * adapter in place. A NoticeEvent from EventBus goes through the same in-place update. EventBus
 * registration lasts from onAttach to onDetach, and each network call is tracked through
 * addSubscription.
 */
package com.sellarel.subscribe.fragment;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.rx.ProgressSubScribe;
import com.sellarel.mcloud.rx.ResultDispatchSubscriber;
import com.sellarel.subscribe.R;
import com.sellarel.subscribe.adapter.DoctorTalkAdapter;
import com.sellarel.subscribe.controller.ServiceApiController;
import com.sellarel.subscribe.databinding.EasyListBinding;
import com.sellarel.subscribe.event.NoticeEvent;
import com.sellarel.subscribe.model.CommentWithMentions;
import com.sellarel.subscribe.model.MentionComment;
import com.sellarel.subscribe.model.Notice;
import com.sellarel.subscribe.model.NoticeResponse;
import com.sellarel.subscribe.model.NoticeResponse2;
import com.sellarel.subscribe.model.ServiceInfo;
import com.sellarel.widget.SimpleItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceDoctorTalkFragment extends BaseFragment {

    EasyListBinding binding;
    LinearSmoothScroller smoothScroller;
    LinearLayoutManager layoutManager;

    private Account account;
    private ServiceInfo serviceGroup;

    DoctorTalkAdapter adapter;

    /**
     * The keys must match the ones onViewCreated reads.
     */
    public static ServiceDoctorTalkFragment newInstance(Account account, ServiceInfo serviceGroup) {
        ServiceDoctorTalkFragment fragment = new ServiceDoctorTalkFragment();
        Bundle arguments = new Bundle(2);
        arguments.putSerializable("Account:current_account", account);
        arguments.putSerializable("ServiceGroup", serviceGroup);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering at attach time lets notice events arrive for as long as the fragment is
        // attached. The guard avoids EventBus's exception on double registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_service_doctor_talk, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        account = (Account) getArguments().getSerializable("Account:current_account");
        serviceGroup = (ServiceInfo) getArguments().getSerializable("ServiceGroup");

        smoothScroller = new LinearSmoothScroller(getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to layoutManager, which is assigned a few lines later. That is fine
                // because this is only called once a scroll starts.
                return layoutManager.computeScrollVectorForPosition(targetPosition);
            }

            // 滚动到顶部对齐
            @Override
            protected int getVerticalSnapPreference() {
                // -1 is LinearSmoothScroller.SNAP_TO_START.
                return -1;
            }
        };
        layoutManager = new LinearLayoutManager(getContext());
        binding.list.setLayoutManager(layoutManager);
        binding.list.addItemDecoration(new SimpleItemDecoration(getContext()));
        adapter = new DoctorTalkAdapter(getContext(), account, serviceGroup);
        binding.list.setAdapter(adapter);
        binding.list.setEmptyView(R.layout.empty_doctor_talk);
        bindListeners();

        // A null page means a full reload that replaces the list.
        loadComments(null);
    }

    private void bindListeners() {
        adapter.setCommentClickListener(new DoctorTalkAdapter.CommentClickListener() {
            @Override
            public void onCommentClick(final Notice notice, CommentWithMentions comment, MentionComment mention, int position) {
                // Scrolls the tapped notice to the top before the comment dialog opens.
                smoothScroller.setTargetPosition(position);
                layoutManager.startSmoothScroll(smoothScroller);
                final CommentDialog dialog = CommentDialog.newInstance(notice, comment, mention);
                dialog.setListener(new CommentDialog.CommentSubmitListener() {
                    @Override
                    public void onSubmit(Notice padNotice, String content, CommentWithMentions comment, MentionComment mention) {
                        // A reply to a comment carries its comment id. A reply to a mention
                        // carries the mention's comment id. Either is null when not given.
                        Integer noticeId = padNotice.getNoticeId();

                        Integer atCommentId = null;
                        if (comment != null) {
                            atCommentId = comment.getCommentId();
                        }

                        Integer atUsernameId = null;
                        if (mention != null) {
                            atUsernameId = mention.getCommentId();
                        }

                        publishComment(noticeId, content, atCommentId, atUsernameId);
                        // The dialog closes right away. It does not wait for the server to accept
                        // the comment.
                        dialog.dismiss();
                    }
                });
                dialog.show(getChildFragmentManager(), "comment");
            }
        });

        adapter.setLikeListener(new DoctorTalkAdapter.LikeListener() {
            @Override
            public void onLike(Notice notice) {
                likeComment(notice);
            }
        });


        binding.list.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes null, so loadComments clears the adapter before adding the
                // first page.
                loadComments(null);
            }
        });

        // Loading more.
        adapter.setMore(R.layout.view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The last loaded id is passed as the page value. Any positive value makes
                // loadComments append instead of replace.
                Integer lastId = adapter.getLastId();
                loadComments(lastId);
            }

            @Override
            public void onMoreClick() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // Releases the adapter's media player together with the view.
            adapter.releasePlayer();
        }
    }

    /**
     * A page that is null or not positive clears the adapter and refills it. A positive page
     * appends. For example, null after a refresh clears the list, while 57 from load-more adds
     * after existing rows. In both cases an empty result shows the empty view and the refresh
     * spinner stops.
     */
    private void loadComments(final Integer page) {

        String accessToken = account.getAccessToken();
        int serviceId = serviceGroup.getServiceId();

        addSubscription(ServiceApiController.getServiceNotices(accessToken, serviceId, null, page)
                .subscribe(new ResultDispatchSubscriber<NoticeResponse>(getContext()) {
            @Override
            public void onNext(NoticeResponse noticeResponse) {
                if (page != null && page > 0) {
                    adapter.addAll(noticeResponse.getNotices());
                } else {
                    adapter.clear();
                    adapter.addAll(noticeResponse.getNotices());
                }
                if (adapter.getAllData() == null || adapter.getAllData().isEmpty()) {
                    binding.list.showEmpty();
                }
                binding.list.setRefreshing(false);
            }

            @Override
            public void onError(Throwable throwable) {
                // The base subscriber handles the error first. The spinner is then stopped, so a
                // failed refresh does not stay spinning.
                super.onError(throwable);
                binding.list.setRefreshing(false);
            }

        }));

    }

    private void publishComment(final Integer padNoticeId, String content, Integer atCommentId, Integer atUsername) {
        String accessToken = account.getAccessToken();
        int serviceId = serviceGroup.getServiceId();

        addSubscription(ServiceApiController.publishComment(accessToken, serviceId, padNoticeId, content, atCommentId, atUsername)
                .subscribe(new ProgressSubScribe<TaskResult>(getContext(), "正在发表，请稍候……") {
            @Override
            public void onNext(TaskResult taskResult) {
                super.onNext(taskResult);

                loadSingleComment(serviceGroup.getServiceId(), padNoticeId);
            }
        }));
    }

    public void likeComment(Notice notice) {
        String accessToken = account.getAccessToken();
        int serviceId = serviceGroup.getServiceId();
        final Integer noticeId = notice.getNoticeId();

        addSubscription(ServiceApiController.publishNoticeLike(accessToken, serviceId, noticeId)
                .subscribe(new ProgressSubScribe<TaskResult>(getContext(), "正在点赞，请稍候……") {
            @Override
            public void onNext(TaskResult taskResult) {
                super.onNext(taskResult);
                // After a like, the same single-notice reload refreshes its count in place.
                loadSingleComment(serviceGroup.getServiceId(), noticeId);
            }
        }));
    }

    private void loadSingleComment(Integer serviceId, Integer noticeId) {
        String accessToken = account.getAccessToken();

        addSubscription(ServiceApiController.getServiceNoticeDetail(accessToken, serviceId, noticeId)
                .subscribe(new ResultDispatchSubscriber<NoticeResponse2>(getContext()) {
            @Override
            public void onNext(NoticeResponse2 response) {
                Notice notice = response.getNotice();
                // A response without a notice leaves the list unchanged.
                if (notice != null) {
                    updateComment(notice);
                }
            }

        }));

    }

    /**
     * Linear search by notice id that replaces only the first match. Nothing happens if the notice
     * is not loaded. The notified position adds the header count because adapter positions include
     * headers: data index 2 with one header notifies position 3.
     */
    private void updateComment(Notice updateNotice) {
        for (int i = 0; i < adapter.getAllData().size(); i++) {
            Notice notice = adapter.getAllData().get(i);
            if (notice.getNoticeId().equals(updateNotice.getNoticeId())) {
                adapter.update(updateNotice, i);
                adapter.notifyItemChanged(i + adapter.getHeaderCount());
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NoticeEvent event) {

        // A null event is ignored before updateComment is called.
        if (event == null) {
            return;
        }

        updateComment(event.getNotice());
    }

}

/*
 * Binds each comment in the list to one inflated my_comment_item row: order number, posting time,
 * comment text, a five-icon star rating and, when the comment has media, a nested four-column grid
 * of thumbnails. The grid gets a new PreviewImageAdapter on every bind. A tap on a thumbnail is
 * routed through PictureSelector, using the hosting MyCommentActivity, to an image, video or audio
 * preview. The list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.velvinia.yanglaobang.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.account.MyCommentActivity;
import com.velvinia.yanglaobang.model.CommentModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyCommentAdapter extends RecyclerView.Adapter{
    /**
     * Typed as MyCommentActivity because it serves both as the Context for the grid layout manager
     * and as the activity passed to PictureSelector.create for previews.
     */
    private MyCommentActivity mContext;
    private List<CommentModel> mCommentList;
    /**
     * Holds the image adapter made by the most recent bind that had pictures; each such bind
     * replaces it, so it belongs to one row only.
     */
    private PreviewImageAdapter adapter;
    /**
     * One formatter shared by every bind of this adapter, giving minute precision such as
     * "yyyy-MM-dd HH:mm".
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private OnItemClickListener mOnItemClickListener;

    public MyCommentAdapter(MyCommentActivity context, List<CommentModel> commentList) {
        this.mContext = context;
        this.mCommentList = commentList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mCommentList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.my_comment_item, parent, false));
    }

    /**
     * The time field is whole seconds as text, and appending "000" turns it into milliseconds:
     * "120" becomes "120000", which is 120000 ms. A time that is not numeric makes Long.parseLong
     * throw, and nothing here catches it.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        ((CommentHolder)holder).mTvOrder_sn.setText("订单号：" + mCommentList.get(position).getOrder_sn());
        ((CommentHolder)holder).mTvTime.setText(mFormat.format(new Date(Long.parseLong(mCommentList.get(position).getTime() + "000"))));
        ((CommentHolder)holder).mTvComment.setText(mCommentList.get(position).getComment());
        // Double.parseDouble throws on non-numeric or null star text, and that failure is not
        // caught in this method.
        double star = Double.parseDouble(mCommentList.get(position).getStar());
        // Icons 2-5 are first set to the full star, so a reused row shows what a fresh one shows,
        // then switched to the empty star above the rating; icon 1 is never touched. A rating of
        // 2.5 takes the "star < 3" branch, so icons 3-5 are emptied and two stars stay full. A
        // rating of 5 or more leaves all five full.
        ((CommentHolder)holder).mIvStar2.setImageResource(R.drawable.icon_star);
        ((CommentHolder)holder).mIvStar3.setImageResource(R.drawable.icon_star);
        ((CommentHolder)holder).mIvStar4.setImageResource(R.drawable.icon_star);
        ((CommentHolder)holder).mIvStar5.setImageResource(R.drawable.icon_star);
        if (star < 2) {
            ((CommentHolder)holder).mIvStar2.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {
            ((CommentHolder)holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {
            ((CommentHolder)holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder)holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {
            ((CommentHolder)holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        }

        //评价图片
        if (mCommentList.get(position).getPictureList() != null && mCommentList.get(position).getPictureList().size() > 0) {
            ((CommentHolder)holder).recyclerView.setVisibility(View.VISIBLE);
            // A fresh layout manager and adapter are set on every bind, so a recycled row never
            // keeps the previous comment's pictures.
            FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
            ((CommentHolder)holder).recyclerView.setLayoutManager(manager);
            adapter = new PreviewImageAdapter(mContext);
            adapter.setList(mCommentList.get(position).getPictureList());
            ((CommentHolder)holder).recyclerView.setAdapter(adapter);
            // The listener keeps the bind-time position to find the comment, while position2 is
            // the index of the tapped item inside that comment's picture list.
            adapter.setOnItemClickListener(new PreviewImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position2, View v) {
                    if (mCommentList.get(position).getPictureList().size() > 0) {
                        LocalMedia media = mCommentList.get(position).getPictureList().get(position2);
                        String pictureType = media.getPictureType();
                        // Only results 1, 2 and 3 are handled, as image, video and audio per the
                        // case comments; any other value makes the tap do nothing.
                        int mediaType = PictureMimeType.pictureToVideo(pictureType);
                        switch (mediaType) {
                            // The whole picture list is handed over with the tapped index as the
                            // start, so tapping the third thumbnail opens the preview at index 2
                            // with the others reachable by swiping.
                            case 1:
                                // 预览图片
                                PictureSelector.create(mContext).externalPicturePreview(position2, mCommentList.get(position).getPictureList());
                                break;
                            // Video and audio previews get only the single tapped file's path, not
                            // the list.
                            case 2:
                                // 预览视频
                                PictureSelector.create(mContext).externalPictureVideo(media.getPath());
                                break;
                            case 3:
                                // 预览音频
                                PictureSelector.create(mContext).externalPictureAudio(media.getPath());
                                break;
                        }
                    }
                }
            });
        } else {
            ((CommentHolder)holder).recyclerView.setVisibility(View.GONE);
        }
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        public TextView mTvOrder_sn;

        public TextView mTvComment;

        public TextView mTvTime;

        public ImageView mIvStar1;
        public ImageView mIvStar2;
        public ImageView mIvStar3;
        public ImageView mIvStar4;
        public ImageView mIvStar5;

        public RecyclerView recyclerView;


        public CommentHolder(View itemView) {
            super(itemView);
            mTvOrder_sn = itemView.findViewById(R.id.tvOrder_sn);
            mTvComment = itemView.findViewById(R.id.tvComment);
            mTvTime = itemView.findViewById(R.id.tvTime);
            mIvStar1 = itemView.findViewById(R.id.ivStar1);
            mIvStar2 = itemView.findViewById(R.id.ivStar2);
            mIvStar3 = itemView.findViewById(R.id.ivStar3);
            mIvStar4 = itemView.findViewById(R.id.ivStar4);
            mIvStar5 = itemView.findViewById(R.id.ivStar5);
            recyclerView = itemView.findViewById(R.id.pictures);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}

/*
 * Fills RecyclerView rows from a list of comment records. Each row gets an avatar, the commenter's
 * name and text, a timestamp, a five-star rating and, when the record carries media, a nested
 * four-column grid of thumbnails. The adapter keeps the caller's list itself rather than a copy,
 * so the caller must notify the adapter after changing it. Tapping a thumbnail opens
 * PictureSelector's external preview for an image, video or audio item, chosen from the item's
 * picture type.
 */
package com.velvinia.yanglaobang.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.model.CommentModel;
import com.velvinia.yanglaobang.picture.FullyGridLayoutManager;
import com.velvinia.yanglaobang.ui.NiceImageView;
import com.velvinia.yanglaobang.util.StringUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    private Activity mContext;
    private List<CommentModel> mCommentList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Points only at the thumbnail adapter made by the latest bind of a row with media. Each grid
     * keeps its own instance through setAdapter, so earlier rows do not depend on this field.
     */
    private PreviewImageAdapter adapter;

    /**
     * Shared by every row and formats in the device's default time zone. The bind reads record
     * times as epoch seconds by appending "000" to the string before parsing, so "1600000000"
     * becomes 1600000000000 ms; a non-numeric time makes Long.parseLong throw
     * NumberFormatException.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Takes an Activity rather than a plain Context because PictureSelector.create is given this
     * same object when a thumbnail is tapped.
     */
    public CommentAdapter(Activity context, List<CommentModel> CommentList) {
        mContext = context;
        mCommentList = CommentList;
    }

    @Override
    public int getItemCount() {
        // The row count is read live from the shared list, so a null list throws here.
        return mCommentList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, so the parent only supplies layout parameters and
        // RecyclerView attaches the row itself.
        return new CommentHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent,
                false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // The avatar is only requested for a non-blank URL; otherwise the view shows the default
        // head.
        if (!StringUtil.isBlank(mCommentList.get(position).getHeadUrl())) {
            Glide.with(mContext).load(mCommentList.get(position).getHeadUrl()).into(((CommentHolder) holder).mHead);
        } else {
            // Clearing first cancels any load still pending from this holder's previous row, so a
            // late avatar cannot replace the default head.
            Glide.with(mContext).clear(((CommentHolder) holder).mHead);
            ((CommentHolder) holder).mHead.setImageResource(R.drawable.head_default);
        }
        ((CommentHolder) holder).mTvName.setText(mCommentList.get(position).getName());
        ((CommentHolder) holder).mTvComment.setText(mCommentList.get(position).getComment());
        ((CommentHolder) holder).mTvTime.setText(mFormat.format(new Date(Long.parseLong(mCommentList.get(position).getTime() + "000"))));
        // Throws NumberFormatException for a null or non-numeric star. Stars 2–5 are lit first, so a
        // reused row shows what a fresh one shows, then the trailing ones are greyed. The rating is
        // effectively floored: 3.9 greys stars 4–5 and leaves three lit. Star 1 is never touched.
        double star = Double.parseDouble(mCommentList.get(position).getStar());
        ((CommentHolder) holder).mIvStar2.setImageResource(R.drawable.icon_star);
        ((CommentHolder) holder).mIvStar3.setImageResource(R.drawable.icon_star);
        ((CommentHolder) holder).mIvStar4.setImageResource(R.drawable.icon_star);
        ((CommentHolder) holder).mIvStar5.setImageResource(R.drawable.icon_star);
        // Any value under 2, including 0 or a negative number, leaves star 1 as the only lit star;
        // 5 or more skips every branch.
        if (star < 2) {
            ((CommentHolder) holder).mIvStar2.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 3) {
            ((CommentHolder) holder).mIvStar3.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 4) {
            ((CommentHolder) holder).mIvStar4.setImageResource(R.drawable.icon_unstar);
            ((CommentHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        } else if (star < 5) {
            ((CommentHolder) holder).mIvStar5.setImageResource(R.drawable.icon_unstar);
        }

        // The null test must come first so the size call is skipped for a missing list. Without
        // media the grid is hidden, which also hides a grid left over from the holder's previous
        // row.
        if (mCommentList.get(position).getPictureList() != null && mCommentList.get(position).getPictureList().size() > 0) {
            ((CommentHolder) holder).recyclerView.setVisibility(View.VISIBLE);
            FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext,
                    4, GridLayoutManager.VERTICAL, false);
            ((CommentHolder) holder).recyclerView.setLayoutManager(manager);
            // A fresh adapter per bind holds this record's picture list, so a recycled grid never
            // shows the previous row's thumbnails.
            adapter = new PreviewImageAdapter(mContext);
            adapter.setList(mCommentList.get(position).getPictureList());
            ((CommentHolder) holder).recyclerView.setAdapter(adapter);
            // position is the row index captured at bind time, and position1 is the tapped
            // thumbnail's index within that row's picture list; both index into mCommentList again
            // when the tap happens.
            adapter.setOnItemClickListener(new PreviewImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position1, View v) {
                    if (mCommentList.get(position).getPictureList().size() > 0) {
                        LocalMedia media = mCommentList.get(position).getPictureList().get(position1);
                        String pictureType = media.getPictureType();
                        // Per the case comments, 1 previews an image, 2 a video and 3 audio; any
                        // other value matches no case and nothing opens. Images open the whole
                        // list starting at the tapped index, while video and audio open only the
                        // tapped item's path.
                        int mediaType = PictureMimeType.pictureToVideo(pictureType);
                        switch (mediaType) {
                            case 1:
                                // 预览图片
                                PictureSelector.create(mContext).externalPicturePreview(position1, mCommentList.get(position).getPictureList());
                                break;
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
        }else {
            ((CommentHolder) holder).recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up each child view once when a row is inflated, so binding only sets content. mIvStar1
     * is found here but the bind never changes it.
     */
    public class CommentHolder extends RecyclerView.ViewHolder {
        public NiceImageView mHead;
        public TextView mTvName;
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
            mHead = (NiceImageView) itemView.findViewById(R.id.head);
            mTvName = (TextView) itemView.findViewById(R.id.tvName);
            mTvComment = (TextView) itemView.findViewById(R.id.tvComment);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mIvStar1 = (ImageView) itemView.findViewById(R.id.ivStar1);
            mIvStar2 = (ImageView) itemView.findViewById(R.id.ivStar2);
            mIvStar3 = (ImageView) itemView.findViewById(R.id.ivStar3);
            mIvStar4 = (ImageView) itemView.findViewById(R.id.ivStar4);
            mIvStar5 = (ImageView) itemView.findViewById(R.id.ivStar5);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.pictures);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}

/*
 * Adapts a list of comments for a ListView, one row each showing the source person text, the
 * content, the creation time and a star rating from the score. It keeps the caller's list
 * reference, so the rows follow that list's current contents. getView reuses recycled rows through
 * a ComponentViews holder kept in the row's tag and writes every field on each call.
 */
package com.eltetro.android.siji.status;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.eltetro.android.siji.R;
import com.eltetro.android.siji.model.CommentModel;

import java.util.ArrayList;
import java.util.List;

public class CommentListViewAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy.
     */
    private List<CommentModel> data = null;
    private LayoutInflater layoutInflater = null;

    public CommentListViewAdapter(Context context, ArrayList<CommentModel> data) {
        this.data = data;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public CommentModel getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public long getItemId(CommentModel item) {
        // Matches with equals through indexOf: the first index for duplicates, -1 when absent.
        return this.data.indexOf(item);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComponentViews componentViews;
        // A new row is inflated and its views are found once, with the holder stored in the tag;
        // recycled rows reuse the holder.
        if (convertView == null) {
            componentViews = new ComponentViews();
            convertView = layoutInflater.inflate(R.layout.list_item_comment, null);
            componentViews.setUserIDTextView((TextView) convertView.findViewById(R.id.user_id));
            componentViews.setEvaluateTextView((TextView) convertView.findViewById(R.id.evaluate));
            componentViews.setDateTimeTextView((TextView) convertView.findViewById(R.id.datetime));
            componentViews.setLevelRatingBar((RatingBar) convertView.findViewById(R.id.level));
            convertView.setTag(componentViews);
        } else {
            componentViews = (ComponentViews) convertView.getTag();
        }

        CommentModel commentModel = this.data.get(position);

        componentViews.getUserIDTextView().setText(commentModel.getSrcPersion());
        componentViews.getEvaluateTextView().setText(commentModel.getContent());
        componentViews.getDateTimeTextView().setText(commentModel.getCreateTime());

        // The score string is parsed as a float and halved while its integer part is above 5. So
        // 10 becomes 5.0, 8 becomes 4.0, and 12 becomes 6.0 and then 3.0, while 5.9 stays 5.9
        // because (int) 5.9 is 5. Negative scores pass through unchanged.
        float rating = Float.valueOf(commentModel.getScore());
        while (((int) rating) > 5) {
            rating = rating / 2.0f;
        }
        componentViews.getLevelRatingBar().setRating(rating);

        return convertView;
    }

    /**
     * Holds the row's three TextViews and its RatingBar so that recycled rows skip the lookups.
     */
    public class ComponentViews {
        private TextView UserIDTextView;
        private TextView EvaluateTextView;
        private TextView DateTimeTextView;
        private RatingBar LevelRatingBar;

        public RatingBar getLevelRatingBar() {
            return LevelRatingBar;
        }

        public void setLevelRatingBar(RatingBar levelRatingBar) {
            LevelRatingBar = levelRatingBar;
        }

        public TextView getUserIDTextView() {
            return UserIDTextView;
        }

        public void setUserIDTextView(TextView userIDTextView) {
            UserIDTextView = userIDTextView;
        }

        public TextView getEvaluateTextView() {
            return EvaluateTextView;
        }

        public void setEvaluateTextView(TextView evaluateTextView) {
            EvaluateTextView = evaluateTextView;
        }

        public TextView getDateTimeTextView() {
            return DateTimeTextView;
        }

        public void setDateTimeTextView(TextView dateTimeTextView) {
            DateTimeTextView = dateTimeTextView;
        }
    }
}

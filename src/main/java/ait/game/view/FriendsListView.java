package ait.game.view;

import ait.game.model.FacebookUser;
import ait.game.model.Utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import java.util.ArrayList;

import steam.phatau.R;

public class FriendsListView extends ListView {

	public FriendsListView(Context context) {
		super(context);
	}

	public static class FriendsAdapter extends BaseAdapter {
		private ArrayList<FacebookUser> mFriends;
		private Context  mContext;
		
		public FriendsAdapter(Context context, ArrayList<FacebookUser> friends)
		{
			super();
			this.mFriends=  friends;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mFriends.size();
		}

		@Override
		public Object getItem(int position) {
			return mFriends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder = null;

			if (rowView == null) {
				// Get new view
				rowView = inflate(mContext, R.layout.list_row, null);
				holder = new ViewHolder();
				holder.rankingText = (TextView)rowView.findViewById(R.id.rankingText);
				holder.profileImage = (ProfilePictureView)rowView.findViewById(R.id.profileImage);
				holder.nameText = (TextView)rowView.findViewById(R.id.nameText);
				holder.scoreText = (TextView)rowView.findViewById(R.id.scoreText);
				rowView.setTag(holder);
			}

			FacebookUser friendData = mFriends.get(position);
			holder = (ViewHolder) rowView.getTag();

			if (position == 0) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb1);
				holder.rankingText.setText("");
			} else if (position == 1) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb2);
				holder.rankingText.setText("");
			} else if (position == 2) {
				holder.rankingText.setBackgroundResource(R.drawable.nofb3);
				holder.rankingText.setText("");
			} else {
				holder.rankingText.setBackgroundResource(R.drawable.avatar);				
				holder.rankingText.setText(String.valueOf(position+1));
			}

			if (friendData.getId() != null) {
				holder.profileImage.setProfileId(friendData.getId());
			}

			if (friendData.getName()!= null) {
				holder.nameText.setText(friendData.getName());
			}

			holder.scoreText.setText(String.valueOf(friendData.getScore()));

			rowView.setMinimumHeight(Utils.getY(90));
			return rowView;
		}
	}

	private static class ViewHolder {
		TextView rankingText;
		ProfilePictureView profileImage;
		TextView nameText;
		TextView scoreText;
	}

}

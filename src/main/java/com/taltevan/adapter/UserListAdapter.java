/*
 * Holds the locally stored accounts shown in a user list and saves their files when emails change.
 * loadUsers rebuilds the list from the account folders under the USER directory. It keeps one
 * account per uid, and only uids found among AppInitHelper's inited keys. The search, remove and
 * email methods work on that same list, which stays empty until loadUsers has run. Each row's
 * delete view hands its account to the OnObjectSelectListener.
 */
package com.taltevan.adapter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.core.FileUtils;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.ObjectList;
import com.taltevan.objmgr.AccountObject;
import com.taltevan.prefs.AppInitHelper;

import im.taltevan.R;

import java.io.File;
import java.util.LinkedList;

public class UserListAdapter extends BaseAdapter {

    private BaseActivity activity;
    private LinkedList<AccountObject> users = null;
    private LayoutInflater inflater = null;
    private OnObjectSelectListener listener = null;

    public UserListAdapter(BaseActivity baseActivity, OnObjectSelectListener listener) {
        activity = baseActivity;
        users = new LinkedList<>();
        inflater = baseActivity.getLayoutInflater();
        this.listener = listener;
    }

    public void loadUsers(FileUtils fu) {

        String path = fu.getDirectory("USER");
        // Each entry name is taken as an account folder. The account is read from path + name +
        // separator + the U_MISC file name.
        String[] dirs = new File(path).list();

        // File.list gives null when the path is not a readable directory; the current list is then
        // kept unchanged.
        if (dirs != null) {

            users.clear();
            // Both maps are keyed by uid: userMap holds the chosen account, and keyMap the folder
            // name it came from.
            IndexedMap userMap = new IndexedMap<>();
            IndexedMap keyMap = new IndexedMap<>();

            ObjectList<String> initedKeys = AppInitHelper.getInitedKeys();

            for (String key : dirs) {
                AccountObject sao = AccountObject.load(path + key + File.separator + fu.getName("U_MISC"));
                // Folders whose account fails to load are skipped.
                if (sao != null) {
                    if (initedKeys.contains(sao.getUid())) {
                        String userKey = sao.getUid();
                        // 如果userKey没有添加过，或者key是uid(key全部由数字构成)，将该用户添加到列表中，
                        // 并记录userKey和key对
                        if (!keyMap.containsKey(userKey) || key.matches("^[0-9]*$")) {
                            // Example: folders "abc" and "12345" both hold uid U. "abc" is taken
                            // first, and "12345" then replaces it because its name is all digits;
                            // in the reverse order, "abc" would be skipped.
                            keyMap.put(userKey, key);
                            userMap.put(userKey, sao);
                        }
                    }
                }
            }

            users = userMap.values();
        }
    }

    /**
     * 刷新所有与参数user邮箱相同的本地用户的邮箱，除了参数user
     */
    public void refreshSameEmail(AccountObject user, FileUtils fu) {
        // A null user, or one with an empty email or uid, changes nothing. Accounts with an empty
        // uid are never touched.
        if (user != null) {
            String email = user.getEmail();
            if (!TextUtils.isEmpty(email)) {
                String uid = user.getUid();
                if (!TextUtils.isEmpty(uid)) {
                    for (AccountObject myUser : users) {
                        String myUid = myUser.getUid();
                        if ((!TextUtils.isEmpty(myUid)) && (!uid.equals(myUid)) && email.equals(myUser.getEmail())) {
                            // Each matching account is cleared and saved right away, one write per
                            // match.
                            myUser.setEmail("");
                            if (myUser.getExistState() == 3) {
                                myUser.setExistState(2);
                            }
                            myUser.save(fu, true);
                        }
                    }
                }
            }
        }
    }

    public void clearEmailIfEmpty(@NonNull AccountObject user, FileUtils fu) {
        // Writes and saves only when isEmailEmpty reports true; otherwise nothing is saved.
        if (user.isEmailEmpty()) {
            user.updateEmail("", false, false);
            user.save(fu, true);
        }
    }

    /**
     * Returns the first account, in list order, whose account, uid, email or user name equals the
     * key. An empty or null key gives null.
     */
    public AccountObject findUserByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            for (AccountObject user : users) {
                if (key.equals(user.getAccount()) || key.equals(user.getUid()) || key.equals(user.getEmail()) || key.equals(user.getUserName())) {
                    return user;
                }
            }
        }
        return null;
    }

    /**
     * Removes only the first account with this digit id, as the login screen passes it.
     */
    public void removeUser(String key) {
        boolean found = false;
        int i = 0;
        // The counter grows once per account walked, so after the break it holds the index of the
        // match; LinkedList.remove(int) then walks to that index again.
        for (AccountObject user : users) {
            if (user.getDigitId().equals(key)) {
                found = true;
                break;
            }
            i++;
        }

        if (found) {
            users.remove(i);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_item, null);
            holder = new UserViewHolder(convertView);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        // Runs on both paths, so a newly inflated row stores its holder before bind.
        convertView.setTag(holder);
        holder.bind(position, users.get(position));

        return convertView;
    }

    class UserViewHolder {

        private ImageView avatarView = null;
        private TextView emailView = null;
        private ImageView deleteButton = null;
        private RelativeLayout divider = null;
        private int position = -1;

        UserViewHolder(View row) {
            this.avatarView = (ImageView) row.findViewById(R.id.head);
            this.emailView = (TextView) row.findViewById(R.id.email);
            this.deleteButton = (ImageView) row.findViewById(R.id.delete);
            this.divider = (RelativeLayout) row.findViewById(R.id.line);
        }

        void bind(int pos, AccountObject user) {

            position = pos;
            // Only the first row hides its divider.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            user.loadHead(activity, avatarView);
            emailView.setText(user.getDisplayName());

            // Each bind replaces the listener. At click time it checks position against the
            // current list size, since removeUser may have shortened the list after this row was
            // bound, then passes the account to onObjectSelected.
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (users != null) {
                        if (position >= 0 && position < users.size()) {

                            AccountObject sao = users.get(position);
                            if (sao != null) {
                                if (listener != null) {
                                    listener.onObjectSelected(sao);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
}

/*
 * Lists locally stored recordings from an IndexedMap of RTVRecordItemData, in map order, each row
 * showing the file name and the record time formatted as mm:ss. Rows are reused through a
 * RecordHolder kept in the view tag. Tapping a row's upload area passes that row's record to the
 * OnRecordClickListener set through setOnRecordClickListener.
 */
package com.taltevan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevan.activity.BaseActivity;
import com.taltevan.misc.IndexedMap;
import com.taltevan.misc.TimeUtil;
import com.taltevan.misc.TaltevanLog;
import com.taltevan.viewData.RTVRecordItemData;

import im.taltevan.R;

public class LocalRecordAdapter extends BaseAdapter{

    private BaseActivity activity = null;
    private LayoutInflater inflater = null;
    private IndexedMap<String,RTVRecordItemData> records = null;
    private OnRecordClickListener clickListener = null;

    public LocalRecordAdapter(BaseActivity activity,IndexedMap<String,RTVRecordItemData> records){
        this.activity = activity;
        this.records = records;
        // Taken once from the activity so getView can inflate rows with it later.
        this.inflater = activity.getLayoutInflater();
    }

    public void  setOnRecordClickListener(OnRecordClickListener mListner){
        this.clickListener = mListner;
    }

    public interface OnRecordClickListener{
        void  onRecordClick(RTVRecordItemData itemData);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null){
            // Inflated without a parent, so layout parameters on the item's root are not applied.
            convertView = inflater.inflate(R.layout.act_check_my_local_record_item,null);
            holder = new RecordHolder(convertView);

            convertView.setTag(holder);
        }else{
            holder = (RecordHolder)convertView.getTag();
        }
        holder.bind(records.valueAt(position));
        return convertView;
    }



    class RecordHolder{
        private TextView nameView;
        private TextView timeView;
        private RelativeLayout uploadView;


        RecordHolder(View view){
            this.nameView = (TextView)view.findViewById(R.id.recordName);
            this.timeView = (TextView)view.findViewById(R.id.recordTime);
            this.uploadView = (RelativeLayout)view.findViewById(R.id.recordUpload);
        }
        void bind(final RTVRecordItemData model){
            String time;

            time = TimeUtil.formatTime(model.getRecordTime(),"mm:ss");

            // Logs the bound record and its formatted time on every bind.
            TaltevanLog.wtf("realTimeVoice ","测试 MemberHolder(setViewData) : viewdata=" + model +",timeStr=" + time);

            this.timeView.setText(time);
            this.nameView.setText(model.getFileName());
            // A new listener per bind captures this row's record, so a recycled row reports the
            // record it shows now.
            this.uploadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Called without a null check, so setOnRecordClickListener has to run before
                   // rows can be tapped.
                   clickListener.onRecordClick(model);
                }
            });
        }

    }
}

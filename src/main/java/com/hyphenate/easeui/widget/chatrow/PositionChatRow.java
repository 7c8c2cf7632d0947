/*
 * Shows a position message as a chat row, picking a sent or received layout by message direction
 * and filling four text views from the custom body's parameter map. onSetUpView writes to the
 * fields that onFindViewById assigns, so it must run after them.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMCustomMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.PositionMessageHelper;

import java.util.Map;

/**
 * Position message type
 */
public class PositionChatRow extends EaseChatRow{
    protected TextView tv_work_title;
    protected TextView tv_work_name;
    protected TextView tv_work_price;
    protected TextView tv_work_address;

    public PositionChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {//inflate the layout of this ChatRow
        // Received messages get the received layout; every other direction, sent included, gets
        // the sent one.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ?
                R.layout.position_chat_row_received_message : R.layout.position_chat_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        tv_work_title= findViewById(R.id.tv_work_title);
        tv_work_name= findViewById(R.id.tv_work_name);
        tv_work_price= findViewById(R.id.tv_work_price);
        tv_work_address= findViewById(R.id.tv_work_address);
    }

    @Override
    protected void onSetUpView() {
        // The cast assumes a custom body; any other body type throws ClassCastException.
        EMCustomMessageBody body = (EMCustomMessageBody)message.getBody();
        Map<String,String> params = body.getParams();
        // A key missing from the map gives null, which setText shows as empty text.
        tv_work_title.setText(params.get(PositionMessageHelper.POSITION_Title));
        tv_work_name.setText(params.get(PositionMessageHelper.POSITION_NAME));
        tv_work_price.setText(params.get(PositionMessageHelper.POSITION_PRICE));
        tv_work_address.setText(params.get(PositionMessageHelper.POSITION_ADDRESS));
    }

    @Override
    protected void onViewUpdate(EMMessage msg) {
    }
}

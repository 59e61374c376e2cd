/*
 * Chat page for one contact received as the "IMContacts" parcelable extra. Text is sent through
 * the Easemob chat manager, and after every send the list of "sender：text" lines is rebuilt from
 * the stored conversation. If the contact carries a consult message, it is sent as soon as the
 * page opens; otherwise the existing conversation is just shown.
 */
package app.zb.cn.zb;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.zb.cn.zb.immodel.IMContacts;
import app.zb.cn.zb.utils.StringUtil;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询：与传入的 "IMContacts" 的对话；咨询内容（consultMessage）作为第一句发出
 */
public class IMMessageActivity extends BaseActivity implements View.OnClickListener {
	private IMContacts contacts;
	private EditText messageET;
	private ArrayAdapter<String> adapter;
	/**
	 * Backs the ArrayAdapter; showConversation refills it in place so the adapter keeps seeing the
	 * same list object.
	 */
	private final List<String> lines = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_message);
		// The extra must be present, because contacts is dereferenced on the very next line.
		contacts = getIntent().getParcelableExtra("IMContacts");
		((TextView) findViewById(R.id.title_text)).setText(StringUtil.isEmpty(contacts.getName()) ? contacts.getIMID() : contacts.getName());
		findViewById(R.id.title_left_button).setOnClickListener(this);
		findViewById(R.id.send_bt).setOnClickListener(this);
		messageET = (EditText) findViewById(R.id.message_et);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		((ListView) findViewById(R.id.message_lv)).setAdapter(adapter);

		// Both branches end by showing the conversation, because send refreshes the list after
		// sending.
		if (!StringUtil.isEmpty(contacts.getConsultMessage())) {
			send(contacts.getConsultMessage());
		} else {
			showConversation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_bt) {
			String text = messageET.getText().toString();
			// Empty input is ignored; otherwise the box is cleared and the text sent.
			if (!StringUtil.isEmpty(text)) {
				messageET.setText("");
				send(text);
			}
		} else {
			finish();
		}
	}

	private void send(String text) {
		EMChatManager.getInstance().sendTextMessage(contacts.getIMID(), text);
		showConversation();
	}

	private void showConversation() {
		String me = EMChatManager.getInstance().getCurrentUser();
		// Cleared first so each refresh rebuilds the whole conversation instead of appending
		// duplicates.
		lines.clear();
		for (EMMessage message : EMChatManager.getInstance().getConversation(contacts.getIMID())) {
			// Messages from the current user are labelled with the im_me string; any other sender
			// is shown by its raw id.
			String from = message.getFrom() != null && message.getFrom().equals(me) ? getString(R.string.im_me) : message.getFrom();
			lines.add(from + "：" + message.getText());
		}
		adapter.notifyDataSetChanged();
	}
}

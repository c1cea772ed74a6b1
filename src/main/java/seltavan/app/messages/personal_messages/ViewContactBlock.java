package seltavan.app.messages.personal_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavan.R;

public class ViewContactBlock extends RelativeLayout {

    private TextView contactName;

    public ViewContactBlock(Context context) {
        super(context);
        init();
    }

    public ViewContactBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewContactBlock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.contact_block , this);
        contactName = findViewById(R.id.contact_name);
    }

    public void setContactName (String name) {
        contactName.setText(name);
    }

    public String getContactName(){
        return contactName.getText().toString();
    }

    public void makeShowAllButton (String showAllString) {
        findViewById(R.id.cross_button_contact).setVisibility(GONE);
        setContactName(showAllString);
    }

}

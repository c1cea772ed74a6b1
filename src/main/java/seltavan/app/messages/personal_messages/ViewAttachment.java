package seltavan.app.messages.personal_messages;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltavan.R;

import seltavan.app.model.jsonclasses.Attachment;

public class ViewAttachment extends RelativeLayout {

    private TextView fileName;
    private TextView fileSize;
    private Attachment attachment;

    public ViewAttachment(Context context) {
        super(context);
        init();
    }

    public ViewAttachment(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewAttachment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.attachment, this);

        fileName = findViewById(R.id.file_name);
        fileSize = findViewById(R.id.file_size);
    }



    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
        fileName.setText(attachment.getDisplayName());
        fileSize.setText(attachment.getFileSizeInKiloBytes());
    }

    public Attachment getAttachment() {
        return attachment;
    }
}

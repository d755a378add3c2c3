/*
 * Holds the parts of an outgoing message and, in sendMail, turns them into an ACTION_SEND intent
 * shown through a system chooser. The flag decides what goes in: recipients, a body or the model's
 * text, an optional attachment, and the MIME type.
 */
package com.zenletix.videointerview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenletix.videointerview.model.EmailModel;

public class EmailClient {
    public String[] to;
    public String[] cc;
    public String subject;
    public EmailModel emailModel;
    public String body;
    public Uri attachment;

    public Uri getAttachment() {
        return attachment;
    }

    public void setAttachment(Uri attachment) {
        this.attachment = attachment;
    }

    public String[] getTo() {
        return to;
    }

    public void setTo(String[] to) {
        this.to = to;
    }

    public String[] getCc() {
        return cc;
    }

    public void setCc(String[] cc) {
        this.cc = cc;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * These accessors expose the emailModel field under the name AppData.
     */
    public EmailModel getAppData() {
        return emailModel;
    }

    public void setAppData(EmailModel appData) {
        this.emailModel = appData;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * Flags compare case-insensitively, and a null flag throws. "Email" sends
     * emailModel.toString() as text, so emailModel must be set, plus the attachment when present.
     * "Feedback" sends body, "ContactHW" sends only recipients and subject, and "Share" sends body
     * as plain text with no recipients. Any other flag leaves an intent carrying just the subject,
     * with no type and an empty chooser title.
     */
    public void sendMail(Context ctx, String flag) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String chooserTitle = "";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (flag.equalsIgnoreCase("Email")) {
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            if (flag.equalsIgnoreCase("Feedback")) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            } else {
                // Pasting e-mail body details
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailModel.toString());
                // With no attachment the mail goes out as text only.
                if (attachment != null) {
                    //Pasting file as email attachment
                    emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                }
            }
            emailIntent.setType("message/rfc822");
            chooserTitle = "Email";
        } else if (flag.equalsIgnoreCase("Feedback")) {
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            if (flag.equalsIgnoreCase("Feedback")) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            } else {
                // Pasting e-mail body details
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailModel.toString());

                if (attachment != null) {
                    //Pasting file as email attachment
                    emailIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                }
            }
            emailIntent.setType("message/rfc822");
            chooserTitle = "Email";
        } else if (flag.equalsIgnoreCase("ContactHW")) {
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            emailIntent.setType("message/rfc822");
            chooserTitle = "Email";
        } else if (flag.equalsIgnoreCase("Share")) {
            // Plain text lets sharing apps appear in the chooser, not only mail clients.
            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
            emailIntent.setType("text/plain");
            chooserTitle = "Share using...";
        }

        try {
            // Wrapped in a chooser so the user picks the app each time; when no app can handle the
            // intent, a short toast is shown instead.
            ctx.startActivity(Intent.createChooser(emailIntent, chooserTitle));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ctx,
                    "There are no clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}

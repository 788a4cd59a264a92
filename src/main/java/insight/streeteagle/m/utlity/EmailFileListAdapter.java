/*
 * Lists files by name in a RecyclerView and lets the user email one of them by tapping its name.
 * Each row binds a click handler that calls sendFile with the row's position. sendFile builds an
 * ACTION_SEND intent that attaches that file, addresses it to the R.string.About3 resource and
 * opens a chooser. The adapter stores the caller's list as given and takes its row count from that
 * list's size.
 */
package insight.streeteagle.m.utlity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import insight.streeteagle.m.R;

import java.io.File;
import java.util.List;

public class EmailFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<File> files;

    public EmailFileListAdapter(Context context, List<File> list) {
        this.context = context;
        this.files = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new FileViewHolder(inflater.inflate(R.layout.email_text_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FileViewHolder holder = (FileViewHolder) viewHolder;
        // The click handler keeps the position passed at bind time and uses it when tapped.
        holder.file_name.setText(files.get(position).getName());
        holder.file_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFile(position);
            }
        });
    }

    /**
     * The position must be a valid index into files. If the file is no longer on disk, nothing
     * happens.
     */
    public void sendFile(int position) {
        if (files.get( position).exists()) {
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            Uri uri;
            intentShareFile.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.About3)});
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(context, "insignt.streeteagle.m.provider", files.get( position));
            } else {
                // Below API 24, a plain file URI is still accepted by other apps.
                uri = Uri.fromFile(files.get( position));
            }
            if (uri != null) {
                intentShareFile.setType("plain/text");
                intentShareFile.putExtra(Intent.EXTRA_SUBJECT, files.get( position).getName());
                intentShareFile.putExtra(Intent.EXTRA_TEXT, "Please find attachments.");
                // EXTRA_STREAM carries the attachment; the file name doubles as the subject.
                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(intentShareFile, "Email:"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * Holds the single TextView each row shows; onBindViewHolder casts to this type.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {
        TextView file_name;

        public FileViewHolder(View itemView) {
            super(itemView);
            file_name = itemView.findViewById(R.id.file_name);
        }
    }
}

package document;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

/**
 * A file or folder of the storage-access tree the user granted, looked up by name.
 */
public class DocumentNode {
    private final DocumentFile file;

    private DocumentNode(DocumentFile file) {
        this.file = file;
    }

    /**
     * Null when the tree cannot be opened.
     */
    public static DocumentNode fromTreeUri(Context context, Uri treeUri) {
        DocumentFile file = DocumentFile.fromTreeUri(context, treeUri);
        return file == null ? null : new DocumentNode(file);
    }

    /**
     * Null when this folder holds nothing under that name.
     */
    public DocumentNode findFile(String name) {
        DocumentFile child = file.findFile(name);
        return child == null ? null : new DocumentNode(child);
    }

    public String getName() {
        return file.getName();
    }

    public long getSize() {
        return file.length();
    }

    public boolean isAccessible() {
        return file.exists() && file.canRead();
    }

    public boolean delete() {
        return file.delete();
    }
}

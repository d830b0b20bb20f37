// Stand-in for the support library's DocumentFile (android.support.v4.provider; not served by any registry):
// a document behind a single Uri (no children: createFile/createDirectory throw
// UnsupportedOperationException) or inside a tree Uri granted by ACTION_OPEN_DOCUMENT_TREE (children made
// and listed through DocumentsContract).
package android.support.v4.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.List;

public abstract class DocumentFile {

    final Context m_context;
    final Uri m_uri;

    DocumentFile(Context context, Uri uri) {
        m_context = context;
        m_uri = uri;
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new Single(context, singleUri);
    }

    /**
     * Builds a tree document on every API level; the support library returns null below API 21.
     */
    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        String documentId = DocumentsContract.isDocumentUri(context, treeUri)
                ? DocumentsContract.getDocumentId(treeUri)
                : DocumentsContract.getTreeDocumentId(treeUri);
        return new Tree(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId));
    }

    public Uri getUri() {
        return m_uri;
    }

    public abstract DocumentFile createFile(String mimeType, String displayName);

    public abstract DocumentFile createDirectory(String displayName);

    public DocumentFile findFile(String displayName) {
        for (DocumentFile doc : children()) {
            if (displayName.equals(doc.name())) {
                return doc;
            }
        }
        return null;
    }

    abstract List<DocumentFile> children();

    String name() {
        ContentResolver resolver = m_context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(m_uri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return null;
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static final class Single extends DocumentFile {

        Single(Context context, Uri uri) {
            super(context, uri);
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            throw new UnsupportedOperationException();
        }

        @Override
        List<DocumentFile> children() {
            throw new UnsupportedOperationException();
        }
    }

    private static final class Tree extends DocumentFile {

        Tree(Context context, Uri uri) {
            super(context, uri);
        }

        @Override
        public DocumentFile createFile(String mimeType, String displayName) {
            Uri created = create(mimeType, displayName);
            return created != null ? new Tree(m_context, created) : null;
        }

        @Override
        public DocumentFile createDirectory(String displayName) {
            Uri created = create(DocumentsContract.Document.MIME_TYPE_DIR, displayName);
            return created != null ? new Tree(m_context, created) : null;
        }

        private Uri create(String mimeType, String displayName) {
            try {
                return DocumentsContract.createDocument(m_context.getContentResolver(), m_uri, mimeType, displayName);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        List<DocumentFile> children() {
            List<DocumentFile> list = new ArrayList<>();
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(m_uri, DocumentsContract.getDocumentId(m_uri));
            Cursor c = null;
            try {
                c = m_context.getContentResolver().query(childrenUri,
                        new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
                while (c != null && c.moveToNext()) {
                    list.add(new Tree(m_context, DocumentsContract.buildDocumentUriUsingTree(m_uri, c.getString(0))));
                }
            } catch (Exception e) {
                // an unreadable tree has no children
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return list;
        }
    }
}

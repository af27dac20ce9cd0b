/*
 * Keeps a bounded, most-recent-first list of image URLs with their downloaded bitmaps, fed by
 * parsed server responses and saved to private app files between sessions. setResponse splits each
 * response record into a Result, maps its uuid to its image URL and moves http URLs to the front
 * of imArr through insertIntoIms, then startImageFetch downloads missing images one at a time.
 * Each connection callback stores the cropped bitmap and starts the next fetch, so fetches chain
 * until cancel() clears the callback. reset hands the current list to a background thread that
 * saves it with saveImArr; loadImArr reads those files back into imArr.
 */
package com.mw.commonutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

import com.mw.activity.MWBitmap;
import com.mw.activity.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageDownloader implements MWHttpCallback {

    /**
     * Scratch lists used only while loading or saving. They hold URLs and encoded image bytes in
     * parallel, index for index, and are set back to null once the load or save ends.
     */
    public Vector<String> imUrls;
    public Vector<byte[]> bitBuf;
    /**
     * Ordered most recently inserted first. An entry whose bm is null still needs fetching. Only
     * insertIntoIms enforces maxSize.
     */
    public Vector<ImObj> imArr = null;
    /**
     * Maps each result uuid to its image URL. setResponse fills it and getBitmap(uuid, true) reads
     * it.
     */
    public HashMap<String, String> uuidImMap;

    /**
     * One record parsed from a response string by setResponse.
     */
    public static class Result {
        public String un;
        public String isocc;
        public String score;
        public String st;
        public String uuid;
        public String imurl;
    }

    /**
     * Text of sd.msg from the last parsed response.
     */
    public String msg = "";
    public Vector<Result> rs;
    public int maxSize = 22;
    /**
     * Null means cancelled. The connection callbacks then stop chaining fetches and discard
     * downloaded images.
     */
    ImageDownloadCallback idc = null;
    /**
     * The single fetch in flight. startImageFetch starts a new one only while this is null.
     */
    MWHttpConnection mh = null;
    /**
     * Static, so all instances share it. While a reset's save is still running, further resets
     * leave their list in place.
     */
    public static Thread savingThread;
    Context ctxt;

    public interface ImageDownloadCallback {

        void dataChanged();
    }

    /**
     * Pairs a URL with its bitmap. bm stays null until the download completes.
     */
    public static class ImObj {

        public String imUrl = null;
        public MWBitmap bm = null;

        public ImObj(String url) {

            imUrl = url;
        }
    }

    /**
     * Rebuilds imArr from imarr1.bin (encoded images) and urlarr1.bin (URLs), which saveImArr
     * writes in matching order. Any failure is rethrown so the caller can delete the files and
     * start empty.
     */
    public Vector<ImObj> loadImArr() throws Exception {

        try {

            FileInputStream fis = ctxt.openFileInput("imarr1.bin");
            ObjectInputStream o = new ObjectInputStream(fis);
            bitBuf = (Vector<byte[]>) o.readObject();
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                o.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            fis = ctxt.openFileInput("urlarr1.bin");
            o = new ObjectInputStream(fis);
            imUrls = (Vector<String>) o.readObject();
            try {
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                o.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            imArr = new Vector<ImObj>();

            // Captured first because each pass removes element 0, which shrinks the lists.
            int size = imUrls.size();

            // Takes from the front and appends at the end, so the entries keep the saved order.
            // Removing each source element as it goes lets memory be freed during the loop.
            for (int i = 0; i < size; i++) {

                ImObj entry = new ImObj(imUrls.elementAt(0));
                byte[] png = bitBuf.elementAt(0);
                // If the bytes do not decode, BitmapFactory returns null, so the entry holds a bm
                // with no bitmap and startImageFetch will not fetch it again.
                entry.bm = new MWBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
                imArr.add(entry);

                bitBuf.remove(0);
                imUrls.remove(0);
                System.gc();
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("");
        } finally {

            // Runs on success and on failure, so the scratch lists are always null afterwards.
            if (imUrls != null) {
                imUrls.clear();
            }
            if (bitBuf != null) {
                bitBuf.clear();
            }
            imUrls = null;
            bitBuf = null;
            System.gc();

        }

        return imArr;

    }

    public ImageDownloader(int size, ImageDownloadCallback id, Context c) {

        ctxt = c;
        fbtmpBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.fbtmp);
        uuidImMap = new HashMap<String, String>();

        try {
            // Runs before maxSize is set, so a loaded list longer than size is not trimmed here.
            imArr = loadImArr();
        } catch (Exception e) {
            imArr = new Vector<ImObj>();

            try {
                c.deleteFile("imarr.bin");
            } catch (Exception e1) {
            }
            try {
                c.deleteFile("urlarr.bin");
            } catch (Exception e2) {
            }

        }

        maxSize = size;
        idc = id;
        rs = new Vector<Result>();

    }

    public ImageDownloader(int size, Context c) {

        this(size, null, c);
        fbtmpBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.fbtmp);

    }

    public void setImageDownloadCallback(ImageDownloadCallback id) {

        idc = id;

    }

    /**
     * Points every view registered on a cached bitmap at the placeholder image, then forgets those
     * views so later evictions do not touch them. All errors are swallowed.
     */
    public void clearImViews() {

        try {
            for (int i = 0; i < imArr.size(); i++) {
                ImObj iO = imArr.elementAt(i);
                if (iO.bm != null) {
                    try {
                        for (Iterator<ImageView> ij = iO.bm.imViews.keySet().iterator(); ij.hasNext();) {
                            try {
                                ImageView iv = ij.next();
                                iv.setImageBitmap(fbtmpBitmap);
                            } catch (Throwable t) {
                            }
                        }
                    } catch (Throwable t) {
                    }
                    iO.bm.imViews.clear();
                }
            }
        } catch (Throwable t) {
        }

    }

    /**
     * Loads from disk only when imArr is null or empty. A non-empty list in memory is kept as it
     * is.
     */
    public void loadImageArr() {

        boolean needtoload = true;

        if (imArr != null) {
            if (imArr.size() == 0) {
                // An empty list counts as absent, so a load is attempted.
                imArr = null;
            }
            else {
                needtoload = false;
            }
        }

        if (needtoload) {

            try {
                imArr = loadImArr();
            } catch (Exception e) {
                imArr = new Vector<ImObj>();

                try {
                    // Removes the saved pair so a bad file is not read again on the next load.
                    ctxt.deleteFile("imarr1.bin");
                } catch (Exception e1) {
                }
                try {
                    ctxt.deleteFile("urlarr1.bin");
                } catch (Exception e2) {
                }

            }

        }

    }

    public void cancel() {

        idc = null;

    }

    /**
     * Looks the uuid up in uuidImMap, then searches imArr by URL. Returns null when fromuuid is
     * false, the uuid is unknown or the image has not been fetched.
     */
    public Bitmap getBitmap(String uuid, boolean fromuuid) {

        if (fromuuid) {

            MWBitmap m = getBitmap(uuidImMap.get(uuid));

            if (m != null) {
                return m.bitmap;
            }

        }
        return null;
    }

    /**
     * Linear search that returns the first entry whose URL matches. A null bm and a missing URL
     * both give null.
     */
    public MWBitmap getBitmap(String url) {

        if (url != null) {

            for (int i = 0; i < imArr.size(); i++) {
                ImObj o = imArr.elementAt(i);
                if (url.equals(o.imUrl)) {
                    return o.bm;
                }

            }

        }

        return null;
    }

    public void saveImArr() throws IOException {
        saveImArr(imArr);
    }

    /**
     * Encodes each cached bitmap as PNG, collects the bytes and URLs, and serializes both lists.
     * This drains entries and recycles every bitmap in it, so the list is unusable afterwards.
     */
    private void saveImArr(Vector<ImObj> entries) throws IOException {

        // With nothing to save it returns before writing, so earlier files stay in place.
        if (entries.size() <= 0) {
            return;
        }

        bitBuf = new Vector<byte[]>();
        imUrls = new Vector<String>();

        FileOutputStream fos = null;
        FileInputStream fis = null;
        ObjectOutputStream o = null;

        int size = entries.size();

        // Always takes index 0 and removes it at the end of the pass. Entries with no bitmap are
        // dropped without being saved.
        for (int i = 0; i < size; i++) {
            ImObj entry = entries.elementAt(0);
            if (entry.bm != null && entry.bm.bitmap != null) {
                try {

                    // The PNG goes through a temporary private file, which is then read back into
                    // a byte array.
                    fos = ctxt.openFileOutput("output.jpg", ctxt.MODE_PRIVATE);

                    entry.bm.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    fos.flush();

                    fos.close();

                } catch (Exception e4) {
                    e4.printStackTrace();
                }

                try {

                    File temp = ctxt.getFileStreamPath("output.jpg");

                    fis = new FileInputStream(temp);

                    // Sized to the file plus one spare 1024-byte chunk. The growth check keeps at
                    // least 1024 free bytes ahead of size2 for the next read.
                    byte[] buffer = new byte[(int) temp.length() + 1024];

                    int size2 = 0;
                    int read;

                    // read in 1024-byte chunks, doubling the buffer when it runs short
                    while ((read = fis.read(buffer, size2, 1024)) >= 0) {
                        size2 += read;
                        // Example: a 3000-byte file gives a 4024-byte buffer. Reads of 1024, 1024
                        // and 952 bytes bring size2 to 3000, and 3000 + 1024 reaches 4024, so the
                        // buffer grows to 8048 before read returns -1.
                        if (size2 + 1024 >= buffer.length) {
                            byte[] newbuffer = new byte[buffer.length * 2];
                            System.arraycopy(buffer, 0, newbuffer, 0, size2);
                            buffer = newbuffer;
                        }
                    }

                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The whole buffer is stored, including the unused tail past size2.
                    bitBuf.add(buffer);
                    imUrls.add(entry.imUrl);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The bitmap is recycled even when encoding or reading failed, so such an entry is
                // lost.
                entry.bm.bitmap.recycle();
                entry.bm = null;
                System.gc();

            }
            entries.remove(0);

        }

        // Both files are written only after the loop, and index i of one matches index i of the
        // other.
        fos = ctxt.openFileOutput("imarr1.bin", ctxt.MODE_PRIVATE);
        o = new ObjectOutputStream(fos);
        o.writeObject(bitBuf);
        // Flushed before the file stream is closed, because the file stream is closed ahead of the
        // object stream.
        o.flush();
        try {
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            o.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        fos = ctxt.openFileOutput("urlarr1.bin", ctxt.MODE_PRIVATE);
        o = new ObjectOutputStream(fos);
        o.writeObject(imUrls);
        o.flush();
        try {
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            o.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Swaps in an empty list and map at once, saves the old list on a background thread, and stops
     * the current fetch. When a save is already running, the list and map are kept as they are.
     */
    public void reset() {

        if (savingThread == null) {

            // Captured for the thread, because the fields are replaced straight after.
            final Vector<ImObj> saveArr = imArr;
            final HashMap<String, String> saveMap = uuidImMap;
            imArr = new Vector<ImObj>();
            uuidImMap = new HashMap<String, String>();

            savingThread = new Thread() {

                @Override
                public void run() {

                    try {

                        try {
                            saveImArr(saveArr);
                        } catch (Exception e) {
                            e.printStackTrace();

                            // A failed save may leave only one of the pair written, so both files
                            // are removed.
                            try {
                                ctxt.deleteFile("imarr1.bin");
                            } catch (Exception e1) {
                            }
                            try {
                                ctxt.deleteFile("urlarr1.bin");
                            } catch (Exception e2) {
                            }

                        }

                    } finally {
                        if (imUrls != null) {
                            imUrls.clear();
                        }
                        if (bitBuf != null) {
                            bitBuf.clear();
                        }
                        imUrls = null;
                        bitBuf = null;
                        System.gc();
                    }

                    // Only the old map is cleared. The new one assigned above is untouched.
                    saveMap.clear();

                    // saveImArr normally leaves the saved list empty already. This loop frees
                    // whatever is left when the save stopped part way.
                    if (saveArr != null) {

                        for (int i = 0; i < saveArr.size(); i++) {
                            ImObj iO = saveArr.get(i);

                            if (iO.bm != null) {
                                if (iO.bm.bitmap != null) {
                                    iO.bm.bitmap.recycle();
                                }
                                iO.bm = null;
                            }

                        }

                        saveArr.clear();
                    }

                    System.gc();
                    // Cleared last, so another reset can start a save only after this cleanup is
                    // done.
                    savingThread = null;

                }
            };

            savingThread.start();

        }

        if (mh != null) {
            // mh keeps its reference here. insertIntoIms and the connection callbacks are what
            // clear it.
            mh.stopAndCleanup();
        }

    }

    public Bitmap fbtmpBitmap;

    public Bitmap getFBTempBitmap() {
        return fbtmpBitmap;
    }

    /**
     * Moves a known URL to the front, or adds a new entry there and evicts the tail once the list
     * exceeds maxSize. Example with maxSize 22: the 23rd distinct URL removes the last entry.
     */
    public void insertIntoIms(String ur) {

        // Fetches remember their list index in mh.id. Reordering would make a running fetch write
        // into the wrong entry, so it is stopped first.
        if (mh != null) {
            mh.stopAndCleanup();
            mh = null;
        }

        if (!(ur.length() > 0)) {
            return;
        }

        ImObj iO = null;
        boolean bitmapNeedsUpdate = false;

        for (int i = 0; i < imArr.size(); i++) {
            iO = imArr.elementAt(i);
            // A duplicate URL is only moved, so the list does not grow and the rest is unchanged.
            if (ur.equals(iO.imUrl)) {
                imArr.remove(iO);
                imArr.add(0, iO);
                return;
            }
        }

        iO = new ImObj(ur);
        imArr.add(0, iO);

        if (imArr.size() > maxSize) {
            iO = imArr.elementAt(imArr.size() - 1);
            if (iO.bm != null) {
                bitmapNeedsUpdate = true;

                // Views still showing the evicted bitmap are switched to the placeholder before it
                // is recycled.
                for (Iterator<ImageView> ij = iO.bm.imViews.keySet().iterator(); ij.hasNext();) {
                    try {
                        ImageView iv = ij.next();
                        iv.setImageBitmap(fbtmpBitmap);
                    } catch (Throwable t) {
                    }
                }

                if (iO.bm.bitmap != null) {
                    iO.bm.bitmap.recycle();
                }
                iO.bm = null;
            }
            imArr.removeElementAt(imArr.size() - 1);
            // Listeners are told only when a displayed bitmap was dropped. Evicting an entry that
            // was never fetched is silent.
            if (bitmapNeedsUpdate) {
                if (idc != null) {
                    idc.dataChanged();
                }
            }
        }

        return;
    }

    /**
     * Scans from index for the first entry without a bm and starts a binary fetch for it. If a
     * fetch is already in flight, nothing starts, so at most one runs at a time.
     */
    public void startImageFetch(int index) {

        int i = index;

        try {
            while (i < imArr.size()) {
                ImObj iObj = imArr.elementAt(i);
                if (iObj.bm == null) {
                    if (mh == null) {
                        mh = new MWHttpConnection(iObj.imUrl, this);
                        // The index lets the callbacks find the entry and continue the scan after
                        // it.
                        mh.id = i;
                        mh.binary = true;
                        mh.fetch();
                        return;
                    }
                }
                i++;
            }

        } catch (Exception e) {
        }

    }

    /**
     * Expects {"sd":{"msg":...,"data":[strings]}}. Each string holds six fields joined by "<<>>":
     * un, isocc, score, st, uuid and image URL. rs is replaced on every call.
     */
    public void setResponse(String recd) {

        try {

            JSONObject json = new JSONObject(recd);

            JSONArray jArr = json.getJSONObject("sd").getJSONArray("data");

            msg = json.getJSONObject("sd").getString("msg");

            int fieldIndex = 0;

            int count = jArr.length();

            int sep = 0;

            rs.clear();

            Result r = null;

            int index = 0;

            String data = null;

            String uuid = "";
            String imgurl = "";

            while (index < count) {

                data = jArr.getString(index);

                r = new Result();

                fieldIndex = 0;

                // fields are separated by "<<>>"
                while (true) {

                    // A record with fewer than six fields reaches substring(0, -1), which throws
                    // StringIndexOutOfBoundsException. Only JSONException is caught below, so that
                    // exception leaves the method.
                    sep = data.indexOf("<<>>");

                    switch (fieldIndex) {
                        case 0:
                            r.un = data.substring(0, sep);
                            break;
                        case 1:
                            r.isocc = data.substring(0, sep);
                            break;
                        case 2:
                            r.score = data.substring(0, sep);
                            break;
                        case 3:
                            r.st = data.substring(0, sep);
                            break;
                        case 4:
                            uuid = data.substring(0, sep);
                            r.uuid = uuid;
                            break;
                        case 5:
                            // The last field keeps the whole remaining string, including any
                            // further separators.
                            imgurl = data.substring(0);
                            r.imurl = imgurl;
                            break;
                    }

                    if (sep < 0) {
                        break;
                    } else {
                        // Skips past the 4-character separator. Example: "a<<>>1<<>>..." yields un
                        // "a", and "1<<>>..." is parsed next.
                        data = data.substring(sep + 4);
                        fieldIndex++;
                    }

                }

                rs.add(r);

                // Every record is mapped, whatever its URL scheme.
                uuidImMap.put(uuid, imgurl);

                // Only http URLs are queued. Each insertion goes to the front, so the last record
                // ends up first.
                if(imgurl.startsWith("http://")) {
                    insertIntoIms(imgurl);
                }

                index++;
            }

            // Starts from the front, where the newest URLs now sit.
            startImageFetch(0);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * The failed entry keeps a null bm, so a later scan from index 0 retries it. The scan
     * continues after it only while not cancelled.
     */
    @Override
    public void connectionFailed(MWHttpConnection connection, int responseCode, String responseMessage) {

        mh = null;

        if (idc != null) {
            startImageFetch(connection.id + 1);
        }
    }

    /**
     * Stores the downloaded image in the entry at connection.id and starts the next fetch before
     * notifying the listener. Errors such as an index beyond the current list are printed and
     * swallowed.
     */
    @Override
    public void connectionSuccessful(MWHttpConnection connection, byte[] response, int binlen) {

        try {

            mh = null;

            if (idc != null) {

                Bitmap b;

                ImObj iO = imArr.elementAt(connection.id);
                b = BitmapFactory.decodeByteArray(response, 0, binlen);
                if (b != null) {
                    // crop to a square and scale to 65dp
                    int len = (int) (65 * ctxt.getResources().getDisplayMetrics().density);
                    // RGB_565 drops alpha. Example at density 2.0: len is 130, and a 200x300 image
                    // has its top-left 200x200 square drawn into 130x130.
                    Bitmap b2 = Bitmap.createBitmap(len, len, Bitmap.Config.RGB_565);
                    Canvas c = new Canvas(b2);
                    int off = b.getWidth();
                    if (off > b.getHeight()) {
                        off = b.getHeight();
                    }
                    c.drawBitmap(b, new Rect(0, 0, off, off), new Rect(0, 0, len, len), null);
                    b.recycle();
                    b = b2;
                }

                // A download that does not decode still stores a bm with a null bitmap, so the
                // entry is not fetched again.
                iO.bm = new MWBitmap(b);
                startImageFetch(connection.id + 1);
                idc.dataChanged();

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Text responses are ignored, because startImageFetch requests only binary data.
     */
    @Override
    public void connectionSuccessful(MWHttpConnection connection, String Response) {

    }

    /**
     * Returns 0 while imArr is null, which loadImageArr can leave briefly during a load.
     */
    public int getFetchCount() {
        if (imArr != null) {
            return imArr.size();
        }
        return 0;
    }

}

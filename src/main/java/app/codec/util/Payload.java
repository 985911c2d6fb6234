/*
 * Bundles several unrelated roles in one class: a growable big-endian byte writer, a Glide
 * transcoder that compresses a bitmap to bytes, a single-capture image bundle and its future
 * resolver, an accessibility command that sets a bottom sheet state, an alert dialog builder and a
 * bit-flagged table of ten ints. Each constructor picks a role by deciding what the untyped data
 * field holds and what the int pos means. Each method casts data to the type its own role expects,
 * so it only works on instances built for that role and fails at the cast or dereference
 * otherwise.
 */
package app.codec.util;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import alertdialog.AlertController;
import alertdialog.AlertDialog;
import alertdialog.AlertParams;
import alertdialog.CheckedItemAdapter;
import alertdialog.ListItemClickListener;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import camera.ImageProxyBundle;
import camera.futures.FutureUtils;
import camera.futures.ImmediateFailedFuture;
import camera2.SettableImageProxyBundle;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;

import imageprocessing.ImageInfo;
import imageprocessing.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class Payload implements ResourceTranscoder, CallbackToFutureAdapter.Resolver, ImageProxyBundle, AccessibilityViewCommand {
    /**
     * Meaning depends on the role: write offset and byte count for the writer, quality for the
     * transcoder, capture id, sheet state, theme id, presence bitmask or list cursor.
     */
    public int pos;

    public Object data;

    // Selects which role this instance plays; only toString() branches on it.
    public final int kind;

    /**
     * Stores the three values unchanged, so the caller must pair data and pos to suit the role,
     * such as a BottomSheetBehavior with a target state for perform().
     */
    public Payload(int pos, int kind, Object data) {
        this.kind = kind;
        this.data = data;
        this.pos = pos;
    }

    /**
     * pos stays 0, so hasRemaining() starts at the head of the list.
     */
    public Payload(ArrayList list) {
        kind = 9;
        data = list;
    }

    /**
     * pos is the prefix that toString() shows; for example (3, "x=%d", {4}) gives "3: x=4".
     */
    public Payload(int size, String text, Object[] args) {
        kind = 5;
        data = String.format(text, args);
        pos = size;
    }

    /**
     * The id resolved from 0 is kept in pos for buildDialog() and resolved once more for the
     * themed context held by the params.
     */
    public Payload(Context context) {
        kind = 7;
        int id = AlertDialog.resolveDialogTheme(context, 0);
        data = new AlertParams(new ContextThemeWrapper(context, AlertDialog.resolveDialogTheme(context, id)));
        pos = id;
    }

    public Payload(ImageProxy data, String depKey) {
        kind = 3;
        ImageInfo imageInfo = data.getImageInfo();
        if (imageInfo == null) throw new IllegalArgumentException("ImageProxy has no associated ImageInfo");
        // The tag stored under depKey becomes pos, the only id that getImageProxy() accepts.
        Integer key = (Integer) imageInfo.getTagBundle().tagMap.get(depKey);
        if (key == null) throw new IllegalArgumentException("ImageProxy has no associated tag");
        this.pos = key;
        this.data = data;
    }

    @Override
    public ListenableFuture getImageProxy(int index) {
        if (index != pos) {
            IllegalArgumentException exception =
                            new IllegalArgumentException("Capture id does not exist in the bundle");
            return new ImmediateFailedFuture(1, exception);
        } else {
            return FutureUtils.immediateFuture((ImageProxy) data);
        }
    }

    @Override
    public String attachCompleter(CallbackToFutureAdapter.Completer callback) {
        // The array is written under the bundle's lock, so other users of the array must take the
        // same lock.
        synchronized (((SettableImageProxyBundle) data).lock) {
            ((SparseArray) ((SettableImageProxyBundle) data).completers).put(pos, callback);
        }
        return "getImageProxy(id: " + pos + ")";
    }

    @Override
    public List getCaptureIds() {
        // The single id matches the only one getImageProxy() accepts.
        return Collections.singletonList(pos);
    }

    /**
     * Bit 7 of pos flags entry 7 as set; unset returns 0xFFFF (65535). After setEntry(7, 42) this
     * returns 42.
     */
    public int getShortValue() {
        if ((pos & 128) != 0) return ((int[]) data)[7];
        return 0xFFFF;
    }

    /**
     * Out-of-range indexes are ignored without error; otherwise the presence bit is set, for
     * example idx 2 ORs 4 into pos.
     */
    public void setEntry(int idx, int value) {
        if (idx >= 0 && idx < ((int[]) data).length) {
            pos |= (1 << idx);
            ((int[]) data)[idx] = value;
        }
    }

    /**
     * Copies only entries flagged in other, overwriting this instance's values and ORing in their
     * bits; entries other lacks keep their current values. Both arrays must hold at least ten
     * ints. For other.pos 0b101, entries 0 and 2 are copied.
     */
    public void mergeFrom(Payload other) {
        Intrinsics.checkNotNullParameter(other, "other");
        for (int i = 0; i < 10; i++) {
            if (((other.pos & (1 << i)) != 0)) {
                setEntry(i, ((int[]) other.data)[i]);
            }
        }
    }

    public Payload(int len, p1.g_2[] items) {
        // pos holds len and data the given array.
        kind = 6;
        pos = len;
        data = items;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        ((BottomSheetBehavior) data).setState(pos);
        return true;
    }

    /**
     * A custom title view takes precedence over title and icon; these are also pushed into title
     * and icon views that already exist.
     */
    public AlertDialog buildDialog() {
        AlertParams params = (AlertParams) data;
        AlertDialog dialog = new AlertDialog((ContextThemeWrapper) params.context, pos);
        View customView = (View) params.customTitleView;
        AlertController controller = dialog.alert;
        if (customView != null) {
            controller.customTitleView = customView;
        } else {
            CharSequence title = (CharSequence) params.title;
            if (title != null) {
                controller.title = title;
                TextView textView = controller.titleView;
                if (textView != null) textView.setText(title);
            }
            Drawable icon = (Drawable) params.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView imageView = controller.iconView;
                if (imageView != null) {
                    imageView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        // The list is built only when the params carry an adapter.
        if (params.adapter != null) {
            AlertController.RecycleListView listView = (AlertController.RecycleListView)
                            ((LayoutInflater) params.inflater).inflate(controller.listLayout, null);
            int resId = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
            Object adapter = params.adapter;
            if (adapter == null) {
                adapter = new CheckedItemAdapter((ContextThemeWrapper) params.context, resId, android.R.id.text1, null);
            }
            controller.adapter = (ListAdapter) adapter;
            controller.checkedItem = params.checkedItem;
            // Item clicks are wired up only when a click listener is present.
            if ((DialogInterface.OnClickListener) params.onClickListener != null) {
                listView.setOnItemClickListener(new ListItemClickListener(params, controller));
            }
            // Choice mode 1 is single choice, used only when params.isSingleChoice is set.
            if (params.isSingleChoice) listView.setChoiceMode(1);
            controller.listView = listView;
        }
        // The dialog is cancelable, including by touching outside, and has no cancel or dismiss
        // listener whatever the params say; only a key listener is copied over.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogInterface.OnKeyListener keyListener = (DialogInterface.OnKeyListener) params.onKeyListener;
        if (keyListener != null) dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    /**
     * Byte writer with initial capacity size and pos 0; size 0 works because ensureCapacity grows
     * to at least the needed length.
     */
    public Payload(int size) {
        kind = 0;
        data = new byte[size];
    }

    /**
     * True while the cursor lies before the end of the list.
     */
    public boolean hasRemaining() {
        return pos < ((ArrayList) data).size();
    }

    private static final Bitmap.CompressFormat DEFAULT_FORMAT = Bitmap.CompressFormat.JPEG;

    private static final int DEFAULT_QUALITY = 100;

    @Override
    public Resource transcode(Resource bitmapHolder, Options exporter) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) bitmapHolder.get()).compress((Bitmap.CompressFormat) data, pos, stream);
        bitmapHolder.recycle();
        return new BytesResource(stream.toByteArray());
    }

    public Payload(int type, byte quality) {
        kind = type;
        // Type 4 gives an empty StringBuilder, 5 leaves data null and pos 0 (toString() then shows
        // "0: null"), and 10 an int table whose zero pos means no entry set.
        switch (type) {
            case 4:
                pos = 0;
                data = new StringBuilder();
                break;
            case 5:
                break;
            case 10:
                data = new int[10];
                break;
            default:
                {
                    // With no other type, the instance holds the compression settings used by transcode():
                    // JPEG at quality 100.
                    data = DEFAULT_FORMAT;
                    pos = DEFAULT_QUALITY;
                    break;
                }
        }
    }

    @Override
    public String toString() {
        // Only kind 5 gets the "pos: text" form.
        switch (kind) {
            case 5:
                return pos + ": " + (String) data;

            default:
                return super.toString();
        }
    }

    /**
     * Grows to double the length or to the exact need, whichever is larger, copying only the first
     * pos bytes. Length 4, pos 3, need 2 gives max(8, 5) = 8; length 0, pos 0, need 1 gives 1.
     */
    public void ensureCapacity(int additionalBytes) {
        byte[] newBuf = new byte[Math.max(((byte[]) data).length * 2, pos + additionalBytes)];
        System.arraycopy((byte[]) data, 0, newBuf, 0, pos);
        data = newBuf;
    }

    /**
     * Stores the low 8 bits of val.
     */
    public void writeByte(int val) {
        int offset = pos;
        int newSize = offset + 1;
        if (newSize > ((byte[]) data).length) ensureCapacity(1);
        ((byte[]) data)[offset] = (byte) val;
        pos = newSize;
    }

    /**
     * src must hold at least count bytes; a null src still advances pos, leaving those bytes as
     * they already are, zero in newly grown space.
     */
    public void writeBytes(int count, byte[] src) {
        if (pos + count > ((byte[]) data).length) ensureCapacity(count);
        if (src != null)
            System.arraycopy(src, 0, (byte[]) data, pos, count);
        pos += count;
    }

    /**
     * Writes the low byte of each argument, high first.
     */
    public void writePair(int high, int low) {
        int offset = pos;
        if (offset + 2 > ((byte[]) data).length) ensureCapacity(2);
        ((byte[]) data)[offset] = (byte) high;
        ((byte[]) data)[offset + 1] = (byte) low;
        pos = offset + 2;
    }

    /**
     * Big-endian: 0x1234 becomes 0x12, 0x34.
     */
    public void writeShort(int val) {
        int offset = pos;
        int newSize = offset + 2;
        if (newSize > ((byte[]) data).length) ensureCapacity(2);
        ((byte[]) data)[offset] = (byte) (val >>> 8);
        ((byte[]) data)[offset + 1] = (byte) val;
        pos = newSize;
    }

    /**
     * One byte, then a big-endian short: (0x01, 0xABCD) becomes 01 AB CD.
     */
    public void writeMedium(int val24, int val16) {
        int offset = pos;
        int newSize = offset + 3;
        if (newSize > ((byte[]) data).length) ensureCapacity(3);
        ((byte[]) data)[offset++] = (byte) val24;
        ((byte[]) data)[offset] = (byte) (val16 >>> 8);
        ((byte[]) data)[offset + 1] = (byte) val16;
        pos = newSize;
    }

    /**
     * One byte, then two big-endian shorts, five bytes in all.
     */
    public void writeMixed(int byteVal, int shortHigh, int shortLow) {
        int offset = pos;
        int newSize = offset + 5;
        if (newSize > ((byte[]) data).length) ensureCapacity(5);
        ((byte[]) data)[offset] = (byte) byteVal;
        ((byte[]) data)[offset + 1] = (byte) (shortHigh >>> 8);
        ((byte[]) data)[offset + 2] = (byte) shortHigh;
        ((byte[]) data)[offset + 3] = (byte) (shortLow >>> 8);
        ((byte[]) data)[offset + 4] = (byte) shortLow;
        pos = newSize;
    }

    /**
     * Big-endian: 0x01020304 becomes 01 02 03 04.
     */
    public void writeInt(int val) {
        int offset = pos;
        int newSize = offset + 4;
        if (newSize > ((byte[]) data).length) ensureCapacity(4);
        ((byte[]) data)[offset] = (byte) (val >>> 24);
        ((byte[]) data)[offset + 1] = (byte) (val >>> 16);
        ((byte[]) data)[offset + 2] = (byte) (val >>> 8);
        ((byte[]) data)[offset + 3] = (byte) val;
        pos = newSize;
    }
}

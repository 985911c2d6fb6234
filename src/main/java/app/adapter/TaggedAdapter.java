/*
 * One adapter class serves many unrelated callback interfaces; the tag chosen at construction and
 * the object held in target decide which role an instance plays. Each interface method casts
 * target to the type its role needs: a CombinedFuture for attachCompleter, a ContentInfo for the
 * content accessors, an InputStream for the byte-reading methods, a ByteBuffer for update, a
 * MenuPresenter for menu callbacks, a RecognizerView or Uploader for speech callbacks. A few
 * methods also switch on tag, so the same method behaves differently per instance. The single-int
 * constructor makes its own target for the tags it knows.
 */
package app.adapter;

import android.content.ClipData;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Preconditions;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.viewpager2.widget.ViewPager2;

import app.support.DispatchCallback;

import assembly.JobParts;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.msc.util.log.DebugLog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import com.bumptech.glide.load.Option.CacheKeyUpdater;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.StreamAssetPathFetcher;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.AssetUriLoader;
import com.bumptech.glide.load.model.AssetUriLoader.AssetFetcherFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.util.pool.FactoryPools.Factory;

import compat.ContentInfoAccess;

import config.SdkState;

import imageheader.ByteReader;
import imageheader.EndOfFileException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import job.EngineTask;
import job.TaskListener;

import menu.MenuModel;
import menu.PresenterCallback;
import menu.SubMenuModel;

import network.HttpRequest;
import network.ResponseListener;

import org.json.JSONObject;

import recognizer.RecognizerView;

import speechui.DialogHandle;
import speechui.SpeechDialog;
import speechui.VolumeView;

import upload.Uploader;

import widget.MenuPresenter;
import widget.ToolbarCallback;

public class TaggedAdapter implements Resolver, RecognizerListener, ContentInfoAccess, Factory, AccessibilityViewCommand, ResponseListener, PresenterCallback, ToolbarCallback, ModelLoaderFactory, AssetFetcherFactory, Iterable, ByteReader, CacheKeyUpdater {
    /**
     * Role selector read by perform, build, onError and toString; fixed at construction.
     */
    public final int tag;
    /**
     * Role-specific object; its type must match the interface method being called.
     */
    public final Object target;

    public TaggedAdapter(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final void dispatchMenuVisibility(MenuModel menu, boolean visible) {
        // When the menu is a sub-menu, the root of its parent menu is closed before the
        // presenter's callback is told.
        if (menu instanceof SubMenuModel) {
            ((SubMenuModel) menu).parent.getRoot().close(false);
        }
        PresenterCallback callback = ((MenuPresenter) target).callback;
        if (callback != null) {
            callback.dispatchMenuVisibility(menu, visible);
        }
    }

    @Override
    public final void onBeginOfSpeech() {
    }
    @Override
    public final void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    /**
     * Tag 5 wraps a platform ContentInfo; a null argument throws NullPointerException.
     */
    public TaggedAdapter(ContentInfo object) {
        tag = 5;
        Objects.requireNonNull(object);
        target = (android.view.ContentInfo) object;
    }

    @Override
    public final ClipData getClip() {
        // getClip, getFlags and getSource read straight from the wrapped ContentInfo.
        return ((android.view.ContentInfo) target).getClip();
    }

    /**
     * Moves the pager held in target forward one page.
     */
    @Override
    public final boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        int i = this.tag;
        switch (i) {
            default:
                ViewPager2 viewPager2 = (ViewPager2) view;
                // The page is one past the clicked pager's current item, and the scroll is smooth.
                // The action reports handled even when user input is disabled and blocks the move.
                int item = viewPager2.getCurrentItem() + 1;
                ViewPager2 targetPager = (ViewPager2) target;
                if (targetPager.isUserInputEnabled()) {
                    targetPager.setCurrentItem(item, true);
                }
                return true;
        }
    }

    @Override
    public final Object create() {
        // Factory for a pool: each call builds a new EngineTask from the executors, listeners and
        // pool held in the JobParts target.
        JobParts parts = (JobParts) this.target;
        return new EngineTask((GlideExecutor) parts.diskCacheExecutor, (GlideExecutor) parts.sourceExecutor, (GlideExecutor) parts.sourceUnlimitedExecutor, (GlideExecutor) parts.animationExecutor, (TaskListener) parts.engineJobListener, (TaskListener) parts.resourceListener, (Pool) parts.pool);
    }

    @Override
    public final void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        // A null value adds nothing to the digest, not even the key bytes.
        Integer number = (Integer) value;
        if (number == null) {
            return;
        }
        messageDigest.update(keyBytes);
        // The 4-byte buffer is shared by every call on this instance, so the position reset and
        // write are locked together; resetting to 0 keeps putInt from overflowing the buffer. A
        // value of 1 adds the big-endian bytes 00 00 00 01 after the key.
        synchronized (((ByteBuffer) this.target)) {
            Object buffer = this.target;
            ((Buffer) (ByteBuffer) buffer).position(0);
            messageDigest.update(((ByteBuffer) buffer).putInt(number.intValue()).array());
        }
    }

    public final void onStateChanged(int callbackType) {
    }

    @Override
    public final short getUInt8() throws IOException {
        // read gives 0 to 255, or -1 at end of stream, which is turned into EndOfFileException.
        int read = ((InputStream) this.target).read();
        if (read == -1) {
            throw new EndOfFileException();
        }
        return (short) read;
    }

    @Override
    public final boolean onMenuChanged(MenuModel subMenu) {
        MenuPresenter decorToolbar = (MenuPresenter) this.target;
        // Returning to the root menu reports false and records nothing; otherwise the opened
        // sub-menu's item id is stored before the callback is asked.
        if (subMenu == decorToolbar.menu) {
            return false;
        }
        decorToolbar.openSubMenuId = ((SubMenuModel) subMenu).item.id;
        PresenterCallback actionBarMenuPresenterCallback = decorToolbar.callback;
        return actionBarMenuPresenterCallback != null ? actionBarMenuPresenterCallback.onMenuChanged(subMenu) : false;
    }

    @Override
    public final DataFetcher buildFetcher(AssetManager assetManager, String path) {
        return new StreamAssetPathFetcher(assetManager, path);
    }

    @Override
    public final Iterator iterator() {
        // Iterates over the List held in target.
        return ((List) this.target).iterator();
    }

    @Override
    public final int readInt16() throws IOException {
        // Operands are evaluated left to right, so the first byte is the high one: bytes 0x01 then
        // 0x02 give 258.
        return (getUInt8() << 8) | getUInt8();
    }

    @Override
    public final int getFlags() {
        return ((android.view.ContentInfo) target).getFlags();
    }

    @Override
    public final int readFully(int length, byte[] bytes) throws IOException {
        int offset = 0;
        int count = 0;
        int total = offset;
        // Short reads are accumulated until length bytes arrive or the stream ends. A partial read
        // returns fewer than length bytes, only an empty read throws, and a length of 0 returns 0
        // without reading.
        while (offset < length && (count = ((InputStream) target).read(bytes, offset, length - offset)) != -1) {
            offset += count;
            total = offset;
        }
        if (total == 0 && count == -1) {
            throw new EndOfFileException();
        }
        return total;
    }

    /**
     * Tag 18 builds an asset loader that uses this adapter as its fetcher factory. Other tags build
     * a URL loader on the model cache held in target.
     */
    @Override
    public final ModelLoader build(MultiModelLoaderFactory multiFactory) {

        switch (tag) {
            default:
                ModelLoader assetUriLoader = new HttpGlideUrlLoader((ModelCache) this.target);
                return assetUriLoader;
            case 18:
                // This adapter becomes the loader's fetcher factory, so buildFetcher supplies a
                // StreamAssetPathFetcher for each asset path.
                AssetUriLoader uriLoader = new AssetUriLoader((AssetManager) this.target, this);
                return uriLoader;
        }
    }

    @Override
    public final void teardown() {
    }

    @Override
    public final android.view.ContentInfo getContentInfo() {
        return (android.view.ContentInfo) this.target;
    }

    @Override
    public final void onEndOfSpeech() {
        ((RecognizerView) target).finishSpeech();
    }

    @Override
    public final void onError(SpeechError speechError) {
        // The default branch reports an upload result, where a null error means success; tag 4
        // drives the recognizer view.
        switch (tag) {
            default:
                if (speechError != null) {
                    DebugLog.LogE("upload error. please check net state:"+speechError.getErrorCode());
                } else {
                    DebugLog.LogD("upload succeed");
                }
                RequestListener requestListener = ((Uploader) this.target).requestListener;
                if (requestListener != null) {
                    requestListener.onCompleted(speechError);
                }
                break;
            case 4:
                RecognizerView recognizerView = (RecognizerView) this.target;
                // The error page is shown only for a real error when it is enabled; otherwise the
                // dialog is dismissed, so a null error also closes it.
                if (speechError != null && recognizerView.errorPageEnabled) {
                    recognizerView.showError(speechError);
                } else {
                    DialogHandle handle = recognizerView.dialogHandle;
                    if (handle != null) {
                        ((SpeechDialog) handle.dialog).dismiss();
                    }
                }
                RecognizerDialogListener listener = recognizerView.dialogListener;
                if (listener != null) {
                    listener.onError(speechError);
                }
                break;
        }

    }


    @Override
    public final void onResult(RecognizerResult recognizerResult, boolean isLast) {
        RecognizerView recognizerView = (RecognizerView) this.target;
        // The dialog closes only on the last result, while the listener receives every partial
        // result.
        if (isLast) {
            DialogHandle handle = recognizerView.dialogHandle;
            if (handle != null) {
                ((SpeechDialog) handle.dialog).dismiss();
            }
        }
        RecognizerDialogListener listener = recognizerView.dialogListener;
        if (listener != null) {
            listener.onResult(recognizerResult, isLast);
        }
    }

    @Override
    public final void onVolumeChanged(int volume, byte[] data) {
        // Volume is shown only in state 1 and scaled by (volume + 2) / 5, which rounds to the
        // nearest fifth: 12 gives 2 and 13 gives 3.
        if (((RecognizerView) this.target).state == 1) {
            VolumeView voiceWakeuper = ((RecognizerView) this.target).volumeView;
            if (voiceWakeuper != null) {
                voiceWakeuper.setVolume((volume + 2) / 5);
                ((RecognizerView) this.target).volumeView.invalidate();
            }
        }
    }

    @Override
    public final long skip(long count) throws IOException {
        // Negative counts skip nothing.
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            long skipped = ((InputStream) target).skip(remaining);
            // skip may return 0 before the end of the stream, so one byte is read to tell a stall
            // from the end. Asking for 10 bytes with 4 left returns 4.
            if (skipped <= 0) {
                if (((InputStream) target).read() == -1) {
                    break;
                } else {
                    skipped = 1;
                }
            }
            remaining -= skipped;
        }
        return count - remaining;
    }

    @Override
    public final boolean onMenuItemClick(MenuModel menu, MenuItem menuItem) {
        ((Toolbar) this.target).getClass();
        return false;
    }

    public void onProgress(int progress) {

    }
    @Override
    public final String attachCompleter(Completer errorCallback) {
        CombinedFuture combinedFuture = (CombinedFuture)this.target;
        // The completer may be attached only once; a second attach makes checkState throw
        // IllegalStateException. The returned label serves as the future's description.
        boolean unset = combinedFuture.completer == null;
        Preconditions.checkState(unset, "The result can only set once!");
        combinedFuture.completer = errorCallback;
        return "ListFuture[" + this + "]";
    }

    @Override
    public final int getSource() {
        return ((android.view.ContentInfo) target).getSource();
    }

    @Override
    public String toString() {
        switch (tag) {
            default:
                return super.toString();
            case 5:
                // Only tag 5 has its own text, which embeds the wrapped ContentInfo.
                return "ContentInfoCompat{" + ((android.view.ContentInfo)this.target) + "}";
        }
        
    }


    public TaggedAdapter(int tag) {
        this.tag = tag;
        // Tag 20 nests a tag-19 adapter, whose target is a ModelCache of size 500 from the default
        // branch; tag 23 gets the 4-byte buffer that update writes to.
        switch (tag) {
            default:
                this.target = new ModelCache(500L);
                break;
            case 20:
                target = new TaggedAdapter(19);
                break;
            case 23:
                target = ByteBuffer.allocate(4);
                break;
        }
    }
    public static TaggedAdapter obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
        // Tag 8 holds a collection item that is never a heading, with selection taken from the
        // argument.
        return new TaggedAdapter(8, AccessibilityNodeInfo.CollectionItemInfo.obtain(rowIndex, rowSpan, columnIndex, columnSpan, false, selected));
    }

    @Override
    public void handleUploadResponse(HttpRequest request, byte[] response) {
        // A null response produces no callback at all.
        if (response != null) {
            try {
                String text = new String(response, "utf-8");
                DebugLog.LogD(text);
                JSONObject json = new JSONObject(text);
                // A "ret" of 0 passes the raw response bytes to the listener, then reports success
                // through onError(null).
                int parseInt = Integer.parseInt(json.getString("ret"));
                if (parseInt == 0) {
                    if (((Uploader) this.target).requestListener != null) {
                        int mode = SdkState.mode;
                        synchronized (SdkState.class) {
                        }
                        ((Uploader) this.target).requestListener.onBufferReceived(response);
                    }
                    onError(null);
                    return;
                }
                // A nonzero "ret" is reported as a SpeechError with that code.
                onError(new SpeechError(parseInt, "wfr"));
            } catch (Exception unused) {
                // Bad encoding, bad JSON, a missing "ret" or a non-numeric "ret" are all reported
                // with the fixed code 20004.
                onError(new SpeechError(20004));
            }
        }
    }

}

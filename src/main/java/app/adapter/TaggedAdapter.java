package app.adapter;

import android.content.ClipData;
import android.content.res.AssetManager;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;
import androidx.emoji2.text.v_2;
import androidx.viewpager2.widget.ViewPager2;

import accessibility.ViewCommand;

import account.AccountUtil;

import app.support.LoginSmsCallback;

import assembly.JobParts;

import camera.MeteringPointFactory;
import camera.TaggedCallback;
import camera.VoiceSession;

import checks.ImageUtils;

import collection.ItemSource;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.RequestListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.msc.util.log.DebugLog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import compat.ContentInfoAccess;
import compat.ViewDirections;
import compat.ViewRegistry;

import config.SdkState;

import content.PermissionChecker;

import devicequirk.DeviceQuirks;
import devicequirk.SurfaceViewQuirk;
import devicequirk.TextureViewQuirk;

import exec.TaskExecutor;

import factory.InstanceFactory;

import futures.ErrorCallback;
import futures.FutureResolver;

import imageheader.ByteReader;
import imageheader.EndOfStreamException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import job.EngineTask;
import job.TaskListener;

import loaders.WrappingLoader;

import loading.AssetFetcherFactory;
import loading.AssetLoader;
import loading.LoaderFactory;
import loading.ModelCache;
import loading.ModelLoader;
import loading.MultiLoaderFactory;

import menu.MenuCallback;
import menu.MenuModel;
import menu.PresenterCallback;
import menu.SubMenuModel;

import network.HttpRequest;
import network.ResponseListener;

import observe.NumberUtil;
import observe.ObserverWrapper;
import observe.TaggedCall;

import options.CacheKeyUpdater;

import org.json.JSONObject;

import pools.ObjectPool;

import preview.ImplementationMode;
import preview.PreviewImplementation;
import preview.SurfaceImplementation;
import preview.TextureImplementation;

import quirk.QuirkSet;

import recognizer.RecognizerView;

import speechui.DialogHandle;
import speechui.SpeechDialog;
import speechui.VolumeView;

import surface.InfoDispatch;
import surface.SurfaceProvider;
import surface.SurfaceRequest;
import surface.TransformationInfo;

import upload.Uploader;

import util.PrefsUtil;

import widget.MenuPresenter;
import widget.ToolbarCallback;

/**
 * One adapter class serves many unrelated callback roles. `tag` picks the branch where a method
 * has several, and `target` is cast to whatever type that method needs, so pairing a tag or target
 * with the wrong caller fails with a ClassCastException.
 */
public class TaggedAdapter implements FutureResolver, RecognizerListener, ContentInfoAccess, InstanceFactory, SurfaceProvider, ViewCommand, ResponseListener, PresenterCallback, ToolbarCallback, MenuCallback, LoaderFactory, AssetFetcherFactory, ItemSource, ByteReader, CacheKeyUpdater {
    public final int tag;
    public final Object target;

    public TaggedAdapter(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Hiding a submenu closes its whole root menu without animation before the presenter's own
     * callback hears about it.
     */
    @Override
    public final void dispatchMenuVisibility(MenuModel menu, boolean visible) {
        Object target = this.target;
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
     * Tag 5 marks the wrapped ContentInfo, and toString relies on it for the ContentInfoCompat
     * form. A null argument is rejected at once instead of failing on a later cast.
     */
    public TaggedAdapter(ContentInfo object) {
        tag = 5;
        Objects.requireNonNull(object);
        target = (android.view.ContentInfo) object;
    }

    @Override
    public final ClipData getClip2() {
        return ((android.view.ContentInfo) target).getClip();
    }

    /**
     * Tag 9 is a swipe-dismiss action; every other tag moves a pager forward one page.
     */
    @Override
    public final boolean handleViewAction(View view) {
        boolean handled = true;

        int i = this.tag;
        Object target = this.target;
        switch (i) {
            default:
                ViewPager2 viewPager2 = (ViewPager2) view;
                v_2 searchViewController = (v_2) target;
                // The page is one past the clicked pager's current item, and the scroll is smooth.
                // The action reports handled even when the r flag blocks the move.
                int item = viewPager2.getCurrentItem() + 1;
                ViewPager2 targetPager = (ViewPager2) searchViewController.d;
                if (targetPager.r) {
                    targetPager.c(item, true);
                }
                return true;
            case 9:
                SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) target;
                if (!swipeDismissBehavior.v(view)) {
                    handled = false;
                } else {
                    WeakHashMap weakHashMap = ViewRegistry.viewData;
                    int direction = ViewDirections.getLayoutDirection(view);
                    // Layout direction 1 is the right-to-left value.
                    boolean rtl = direction == 1;
                    // Slide out towards the side the swipe direction points to, mirrored for RTL
                    boolean towardsStart = (swipeDismissBehavior.d == 0 && rtl) || (swipeDismissBehavior.d == 1 && !rtl);
                    // A shift by the full width moves the view out of its parent's bounds. Zero
                    // alpha hides whatever still overlaps.
                    view.offsetLeftAndRight(towardsStart ? -view.getWidth() : view.getWidth());
                    view.setAlpha(0.0f);
                }
                return handled;
        }
    }

    @Override
    public final Object create() {
        JobParts coreLibraryDesugaringEnabled = (JobParts) this.target;
        return new EngineTask((TaskExecutor) coreLibraryDesugaringEnabled.firstExecutor, (TaskExecutor) coreLibraryDesugaringEnabled.secondExecutor, (TaskExecutor) coreLibraryDesugaringEnabled.thirdExecutor, (TaskExecutor) coreLibraryDesugaringEnabled.fourthExecutor, (TaskListener) coreLibraryDesugaringEnabled.firstListener, (TaskListener) coreLibraryDesugaringEnabled.secondListener, (ObjectPool) coreLibraryDesugaringEnabled.pool);
    }

    /**
     * All preview setup must happen on the main thread. A request arriving on another thread is
     * re-posted to the main executor as a TaggedCall and handled there.
     */
    @Override
    public final void onSurfaceRequested(SurfaceRequest surfaceRequest) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            PrefsUtil.logDebug("PreviewView", "Surface requested by Preview.");
            VoiceSession cameraInfoInternal = (VoiceSession) surfaceRequest.camera;
            ((PreviewView) this.target).h = cameraInfoInternal.info;
            Executor executor = PermissionChecker.mainExecutor(((PreviewView) this.target).getContext());
            TaggedCallback callback = new TaggedCallback(this, cameraInfoInternal, surfaceRequest, 3);
            TransformationInfo transformationInfo;
            // The listener is installed and any existing transformation info is read under the
            // same lock. An update racing with registration then either sees the new listener or
            // is picked up here.
            synchronized (surfaceRequest.lock) {
                surfaceRequest.listener = callback;
                surfaceRequest.listenerExecutor = executor;
                transformationInfo = (TransformationInfo) surfaceRequest.transformationInfo;
            }
            // Info that already exists is delivered at once, so the listener does not wait for the
            // next change.
            if (transformationInfo != null) {
                executor.execute(new InfoDispatch(callback, transformationInfo, 1));
            }
            PreviewView previewView = (PreviewView) this.target;
            ImplementationMode mImplementationMode = previewView.a;


            CameraCharacteristics.Key<Integer> integerKey = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL;
            Integer key = (Integer) ((VoiceSession) surfaceRequest.camera).info.characteristics.get(integerKey);
            // Fails with a NullPointerException when the camera does not report a hardware level.
            key.getClass();
            // This is true only for hardware level 2, the legacy level.
            boolean equals = (key.intValue() == 2 ? "androidx.camera.camera2.legacy"
                    : "androidx.camera.camera2").equals("androidx.camera.camera2.legacy");
            QuirkSet quirks = DeviceQuirks.all;

            // Either device quirk on its own is enough to force the texture path.
            boolean disabled = quirks.get(TextureViewQuirk.class) != null
                    || quirks.get(SurfaceViewQuirk.class) != null;

            // Legacy hardware and quirky devices always use the texture implementation
            if (surfaceRequest.prefersTexture || equals || disabled) {
                TextureImplementation textureImplementation = new TextureImplementation((PreviewView) this.target, ((PreviewView) this.target).c);
                textureImplementation.released = false;
                textureImplementation.nextReference = new AtomicReference<>();
                previewView.b = textureImplementation;
            } else {
                // Mode ordinal 0 selects the surface implementation and 1 the texture one. Any
                // other mode throws.
                int ordinal = mImplementationMode.ordinal();
                PreviewImplementation surfaceViewImplementation;
                if (ordinal == 0) {
                    PreviewView previewView2 = (PreviewView) this.target;
                    surfaceViewImplementation = new SurfaceImplementation(previewView2, previewView2.c);
                } else {
                    if (ordinal != 1) {
                        throw new IllegalArgumentException("Invalid implementation mode: " + mImplementationMode);
                    }
                    TextureImplementation textureImplementation = new TextureImplementation((PreviewView) this.target, ((PreviewView) this.target).c);
                    textureImplementation.released = false;
                    textureImplementation.nextReference = new AtomicReference<>();
                    surfaceViewImplementation = textureImplementation;
                }
                previewView.b = surfaceViewImplementation;
            }
            // Must come after previewView.b is assigned, because the factory captures the
            // implementation chosen above.
            MeteringPointFactory previewViewMeteringPoint = new MeteringPointFactory(((VoiceSession) surfaceRequest.camera).info, ((PreviewView) this.target).e, ((PreviewView) this.target).b);
            ((PreviewView) this.target).f.set(previewViewMeteringPoint);
            AccountUtil cameraController = cameraInfoInternal.stateObservable;
            Executor executor2 = PermissionChecker.mainExecutor(((PreviewView) this.target).getContext());
            // Under the observer map's lock, an older wrapper for the same factory is deactivated
            // before its replacement is stored, so only one wrapper stays active per factory.
            synchronized ((HashMap) cameraController.observers) {
                ObserverWrapper cameraController2 = (ObserverWrapper) ((HashMap) cameraController.observers).get(previewViewMeteringPoint);
                if (cameraController2 != null) {
                    cameraController2.active.set(false);
                }
                ObserverWrapper cameraCallback = new ObserverWrapper(executor2, previewViewMeteringPoint);
                ((HashMap) cameraController.observers).put(previewViewMeteringPoint, cameraCallback);
                com.bumptech.glide.f_2.q().execute(new ai.norsatix.assistant.voicetools.BackgroundTask(cameraController, cameraController2, cameraCallback, 11));
            }

            ((PreviewView) this.target).b.bind(surfaceRequest, new TaggedCallback(this, previewViewMeteringPoint, cameraInfoInternal, 4));
        } else {
            PermissionChecker.mainExecutor(((PreviewView) this.target).getContext()).execute(new TaggedCall(this, 5, surfaceRequest));
        }
    }

    /**
     * A null value leaves the digest untouched; the key bytes are skipped too. The shared 4-byte
     * buffer from the tag-23 constructor is locked and rewound so concurrent calls cannot mix
     * their bytes. putInt writes big-endian, so 1 contributes 00 00 00 01.
     */
    @Override
    public final void updateDigest(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        Integer number = (Integer) value;
        if (number == null) {
            return;
        }
        messageDigest.update(keyBytes);
        synchronized (((ByteBuffer) this.target)) {
            Object buffer = this.target;
            ((Buffer) (ByteBuffer) buffer).position(0);
            messageDigest.update(((ByteBuffer) buffer).putInt(number.intValue()).array());
        }
    }

    @Override
    public final void onStateChanged(int callbackType) {
    }

    /**
     * Reads one unsigned byte, 0 to 255, widened to a short. End of stream throws instead of
     * returning -1.
     */
    @Override
    public final short readShort() throws IOException {
        int read = ((InputStream) this.target).read();
        if (read == -1) {
            throw new EndOfStreamException();
        }
        return (short) read;
    }

    /**
     * The root menu itself is never claimed. For a submenu, its item id is recorded before the
     * callback decides.
     */
    @Override
    public final boolean onMenuChanged(MenuModel subMenu) {
        MenuPresenter decorToolbar = (MenuPresenter) this.target;
        if (subMenu == decorToolbar.menu) {
            return false;
        }
        decorToolbar.openSubMenuId = ((SubMenuModel) subMenu).item.id;
        PresenterCallback actionBarMenuPresenterCallback = decorToolbar.callback;
        return actionBarMenuPresenterCallback != null ? actionBarMenuPresenterCallback.onMenuChanged(subMenu) : false;
    }

    @Override
    public final com.bumptech.glide.load.data.e_2 openDataFetcher(AssetManager assetManager, String path) {
        return new com.bumptech.glide.load.data.j_2(assetManager, path, 1);
    }

    @Override
    public final Iterator iterator() {
        return ((List) this.target).iterator();
    }

    @Override
    public void onMenuDismissed(MenuModel menu) {
        Toolbar toolbar = (Toolbar) this.target;
        MenuPresenter presenter = toolbar.a.w_3;
        // While the overflow menu is still showing, this dismissal is ignored.
        if (presenter != null && presenter.isOverflowShowing()) {
            return;
        }
        Iterator iterator = ((CopyOnWriteArrayList) toolbar.k0_3.c).iterator();
        if (iterator.hasNext()) {
            throw NumberUtil.fromNext(iterator);
        }
    }

    @Override
    public final int readInt16() throws IOException {
        // Big-endian: Java evaluates the left read first, so bytes 0x12, 0x34 give 0x1234 (4660).
        return (readShort() << 8) | readShort();
    }

    @Override
    public final int getFlags2() {
        return ((android.view.ContentInfo) target).getFlags();
    }

    /**
     * Keeps reading until length bytes arrive or the stream ends, and returns the count actually
     * read, which may be short. Only an empty read at end of stream throws; length 0 returns 0.
     * With length 10 and 4 bytes left, the result is 4.
     */
    @Override
    public final int readFully(int length, byte[] bytes) throws IOException {
        Object stream = this.target;
        int offset = 0;
        int count = 0;
        int total = offset;
        while (offset < length && (count = ((InputStream) stream).read(bytes, offset, length - offset)) != -1) {
            offset += count;
            total = offset;
        }
        if (total == 0 && count == -1) {
            throw new EndOfStreamException();
        }
        return total;
    }

    /**
     * Tag 18 builds an asset loader that uses this adapter as its fetcher factory. Other tags wrap
     * the adapter held in target.
     */
    @Override
    public final ModelLoader createLoader(MultiLoaderFactory multiFactory) {

        switch (tag) {
            default:
                ModelLoader assetUriLoader = new WrappingLoader((TaggedAdapter) this.target);
                return assetUriLoader;
            case 18:
                AssetLoader uriLoader = new AssetLoader((AssetManager) this.target, 0, this);
                return uriLoader;
        }
    }

    @Override
    public final android.view.ContentInfo getContentInfo() {
        return (android.view.ContentInfo) this.target;
    }

    @Override
    public final void onEndOfSpeech() {
        ((RecognizerView) target).finishSpeech();
    }

    /**
     * Tag 4 reports to the recognizer view. Every other tag treats a call as upload completion,
     * where a null error means success.
     */
    @Override
    public final void onError(SpeechError speechError) {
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
                // With the error page disabled, or with no error, the dialog is dismissed instead.
                // The listener hears the error in both cases.
                if (speechError != null && recognizerView.errorPageEnabled) {
                    recognizerView.showError(speechError);
                } else {
                    DialogHandle handle = recognizerView.dialogHandle;
                    if (handle != null) {
                        ((SpeechDialog) ((LoginSmsCallback) handle).dialog).dismiss();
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
        // The dialog closes only on the final result, but the listener still receives every
        // partial one.
        if (isLast) {
            DialogHandle handle = recognizerView.dialogHandle;
            if (handle != null) {
                LoginSmsCallback loginSmsCallback = (LoginSmsCallback) handle;
                ((SpeechDialog) loginSmsCallback.dialog).dismiss();
            }
        }
        RecognizerDialogListener listener = recognizerView.dialogListener;
        if (listener != null) {
            listener.onResult(recognizerResult, isLast);
        }
    }

    @Override
    public final void onVolumeChanged(int volume, byte[] data) {
        // Volume is shown only while the view is in state 1.
        if (((RecognizerView) this.target).state == 1) {
            VolumeView voiceWakeuper = ((RecognizerView) this.target).volumeView;
            if (voiceWakeuper != null) {
                // Scales by one fifth, rounded to the nearest step: 2 gives 0, 3 gives 1, 30 gives
                // 6.
                voiceWakeuper.setVolume((volume + 2) / 5);
                ((RecognizerView) this.target).volumeView.invalidate();
            }
        }
    }

    /**
     * A negative count skips nothing. When skip makes no progress, a single read tells end of
     * stream apart from a stall, and a byte read that way counts as skipped. With count 10 and 3
     * bytes left, the result is 3.
     */
    @Override
    public final long skip(long count) throws IOException {
        Object inputStream = this.target;
        if (count < 0) {
            return 0L;
        }
        long remaining = count;
        while (remaining > 0) {
            long skipped = ((InputStream) inputStream).skip(remaining);
            if (skipped <= 0) {
                if (((InputStream) inputStream).read() == -1) {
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

    @Override
    public void onProgress(int progress) {

    }
    @Override
    public final String setResultFuture(ErrorCallback errorCallback) {
        CombinedFuture combinedFuture = (CombinedFuture)this.target;
        // The completer may be stored only once. A second call finds it already set and fails the
        // check.
        boolean unset = combinedFuture.completer == null;
        ImageUtils.checkState("The result can only set once!", unset);
        combinedFuture.completer = errorCallback;
        return "ListFuture[" + this + "]";
    }

    @Override
    public final int getSource2() {
        return ((android.view.ContentInfo) target).getSource();
    }

    @Override
    public String toString() {
        switch (tag) {
            default:
                return super.toString();
            case 5:
                return "ContentInfoCompat{" + ((android.view.ContentInfo)this.target) + "}";
        }
        
    }


    /**
     * Tag 20 nests a tag-19 adapter, which itself gets the default ModelCache. Tag 23 gets a
     * 4-byte buffer sized for one int, as updateDigest requires. Every other tag gets a ModelCache
     * of 500.
     */
    public TaggedAdapter(int tag) {
        this.tag = tag;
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
    /**
     * The item is never marked as a heading.
     */
    public static TaggedAdapter obtainCollectionItem(boolean selected, int rowIndex, int rowSpan, int columnIndex, int columnSpan) {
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
                int parseInt = Integer.parseInt(json.getString("ret"));
                // A "ret" of 0 is success: the raw bytes go to the listener first, and then
                // completion is reported with no error. Any other code becomes the error code.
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
                onError(new SpeechError(parseInt, "wfr"));
            } catch (Exception unused) {
                onError(new SpeechError(20004));
            }
        }
    }

}

/*
 * Stand-in (stubs/java) for CameraX's Preview, which no registry here serves. It records its
 * surface provider; PreviewView itself shows the stand-in camera's solid colour.
 */
package androidx.camera.core;

/** The camera preview use case. */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    /** Sets where the preview frames go. */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        // Only stored here; CameraX calls the provider's onSurfaceRequested to get a surface for
        // frames.
        this.surfaceProvider = surfaceProvider;
    }

    /** Provides the surface that preview frames are drawn on. */
    public interface SurfaceProvider {
    }

    /** Builds a Preview. */
    public static final class Builder {
        /** Returns the preview. */
        public Preview build() {
            return new Preview();
        }
    }
}

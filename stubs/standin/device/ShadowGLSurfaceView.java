// Stand-in for the device's GL surface: a Robolectric shadow of android.opengl.GLSurfaceView that runs
// its renderer on the main looper as Android's GL thread would, with a GL that draws nothing.
package standin.device;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Keeps the renderer (libgdx's AndroidGraphics) and, from onResume to onPause, draws a frame every
 * 16 ms on the main looper while the view is attached. The first frame sets the GL up as onSurfaceCreated would (its
 * EGL can't load here, so only its setupGL runs) and reports the view's size with onSurfaceChanged.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	private static final AtomicInteger ids = new AtomicInteger();

	@RealObject
	private GLSurfaceView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private GLSurfaceView.Renderer renderer;
	private volatile GL10 gl;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (view.isAttachedToWindow()) {
				if (gl == null) {
					gl = drawsNothing();
					ReflectionHelpers.callInstanceMethod(renderer, "setupGL", ClassParameter.from(GL10.class, gl));
					renderer.onSurfaceChanged(gl, view.getWidth(), view.getHeight());
				}
				renderer.onDrawFrame(gl);
			}
			handler.postDelayed(this, 16);
		}
	};

	/**
	 * AndroidGraphics.pause() and destroy() wait on the main thread until the GL thread has drawn the
	 * frame that answers them; while the main thread waits, this one draws that frame, as Android's would.
	 */
	private final Thread glThread = new Thread(() -> {
		while (true) {
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
			if (gl != null && ((Boolean) ReflectionHelpers.getField(renderer, "pause") || (Boolean) ReflectionHelpers.getField(renderer, "destroy"))) {
				renderer.onDrawFrame(gl);
			}
		}
	}, "stand-in GL thread");

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer renderer) {
		this.renderer = renderer;
		glThread.setDaemon(true);
		glThread.start();
	}

	@Implementation
	protected void onResume() {
		handler.removeCallbacks(frame);
		handler.postDelayed(frame, 16);
	}

	@Implementation
	protected void onPause() {
		handler.removeCallbacks(frame);
	}

	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void setRenderMode(int renderMode) {
	}

	@Implementation
	protected void queueEvent(Runnable event) {
		handler.post(event);
	}

	/** A GL10 and GL11 whose glGen* hand out fresh ids and glGetString a name; all else answers 0, false or null. */
	private static GL10 drawsNothing() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class, GL11.class}, (proxy, method, args) -> {
			if (method.getName().startsWith("glGen")) {
				for (int i = 0; i < (Integer) args[0]; i++) {
					if (args[1] instanceof IntBuffer) {
						((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, ids.incrementAndGet());
					} else {
						((int[]) args[1])[(Integer) args[2] + i] = ids.incrementAndGet();
					}
				}
			}
			Class<?> type = method.getReturnType();
			return type == String.class ? "stand-in GL" : type == int.class ? 0 : type == boolean.class ? false : type == float.class ? 0f : null;
		});
	}
}

// Stand-in for libgdx 0.9.9's native buffer code (libgdx.so): a Robolectric shadow of BufferUtils' native
// methods in plain Java; the memcpy and memset of the C become sun.misc.Unsafe's copies on the buffers' memory.
package standin.device;

import com.badlogic.gdx.utils.BufferUtils;

import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import sun.misc.Unsafe;

/** As in the C, offsets count bytes from the start of a direct buffer, whatever its position. */
@Implements(BufferUtils.class)
public class ShadowBufferUtils {
	private static final Unsafe UNSAFE;
	private static final long ADDRESS;

	static {
		try {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
			ADDRESS = UNSAFE.objectFieldOffset(Buffer.class.getDeclaredField("address"));
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * ByteBuffer.allocateDirect hands back zero-filled memory, whereas the malloc behind the
	 * native version leaves the bytes as they were.
	 */
	@Implementation
	protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
		return ByteBuffer.allocateDirect(numBytes);
	}

	/** The buffer's memory goes with the buffer, when the collector takes it. */
	@Implementation
	protected static void freeMemory(ByteBuffer buffer) {
	}

	@Implementation
	protected static void clear(ByteBuffer buffer, int numBytes) {
		UNSAFE.setMemory(address(buffer), numBytes, (byte) 0);
	}

	@Implementation
	protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
		copyJni(src, offset << 2, dst, 0, numFloats << 2);
	}

	@Implementation
	protected static void copyJni(byte[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(char[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(int[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(long[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(double[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		copy(src, srcOffset, dst, dstOffset, numBytes);
	}

	@Implementation
	protected static void copyJni(Buffer src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		UNSAFE.copyMemory(address(src) + srcOffset, address(dst) + dstOffset, numBytes);
	}

	private static void copy(Object src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
		UNSAFE.copyMemory(src, UNSAFE.arrayBaseOffset(src.getClass()) + srcOffset, null, address(dst) + dstOffset, numBytes);
	}

	private static long address(Buffer buffer) {
		if (!buffer.isDirect()) {
			throw new IllegalArgumentException("not a direct buffer");
		}
		return UNSAFE.getLong(buffer, ADDRESS);
	}
}

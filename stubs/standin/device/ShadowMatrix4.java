// Stand-in for libgdx 0.9.9's native matrix code (libgdx.so): a Robolectric shadow of Matrix4's native methods
// in plain Java, on 4x4 column-major float[16] as the C has them.
package standin.device;

import com.badlogic.gdx.math.Matrix4;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The determinant and inverse are Matrix4's own Java ones, the same formulas as its C. */
@Implements(Matrix4.class)
public class ShadowMatrix4 {
	@Implementation
	protected static void mul(float[] mata, float[] matb) {
		float[] product = new float[16];
		for (int column = 0; column < 4; column++) {
			for (int row = 0; row < 4; row++) {
				for (int k = 0; k < 4; k++) {
					product[column * 4 + row] += mata[k * 4 + row] * matb[column * 4 + k];
				}
			}
		}
		System.arraycopy(product, 0, mata, 0, 16);
	}

	@Implementation
	protected static void mulVec(float[] mat, float[] vec) {
		mulVec(mat, vec, 0, 1, 3);
	}

	@Implementation
	protected static void mulVec(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		transform(mat, vecs, offset, numVecs, stride, false);
	}

	@Implementation
	protected static void prj(float[] mat, float[] vec) {
		prj(mat, vec, 0, 1, 3);
	}

	@Implementation
	protected static void prj(float[] mat, float[] vecs, int offset, int numVecs, int stride) {
		transform(mat, vecs, offset, numVecs, stride, true);
	}

	@Implementation
	protected static boolean inv(float[] values) {
		Matrix4 matrix = new Matrix4(values);
		if (matrix.det() == 0) {
			return false;
		}
		System.arraycopy(matrix.inv().val, 0, values, 0, 16);
		return true;
	}

	@Implementation
	protected static float det(float[] values) {
		return new Matrix4(values).det();
	}

	/** Each vector times the matrix (w = 1), then divided by the resulting w when projecting. */
	private static void transform(float[] mat, float[] vecs, int offset, int numVecs, int stride, boolean project) {
		for (int v = offset; v < offset + numVecs * stride; v += stride) {
			float x = vecs[v], y = vecs[v + 1], z = vecs[v + 2];
			float inverseW = project ? 1f / (x * mat[3] + y * mat[7] + z * mat[11] + mat[15]) : 1;
			for (int row = 0; row < 3; row++) {
				vecs[v + row] = (x * mat[row] + y * mat[4 + row] + z * mat[8 + row] + mat[12 + row]) * inverseW;
			}
		}
	}
}

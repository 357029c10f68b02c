package heart.beat.monitor;

public abstract class ImageProcessing {

	/**
	 * Given a YUV420SP camera frame, determine the average red value.
	 * 
	 * @param yuv420sp
	 *            Frame data in YUV420SP layout.
	 * @param width
	 *            frame width, in pixels
	 * @param height
	 *            frame height, in pixels
	 * @return The average red channel value for all image pixels, range 0 to
	 *         255.
	 */
	public static int decodeYUV420SPtoRedAvg(byte[] yuv420sp, int width, int height) {
		if (yuv420sp == null) {
			return 0;
		}
		// Width and height must be positive, because a zero pixel count divides by zero.
		return decodeYUV420SPtoRedSum(yuv420sp, width, height) / (width * height);
	}

	private static int decodeYUV420SPtoRedSum(byte[] yuv420sp, int width,
			int height) {
		if (yuv420sp == null) {
			return 0;
		}

		final int frameSize = width * height;

		// Each pixel adds at most 255 to the int sum, so frames of up to 8,421,504 pixels fit.
		int sum = 0;
		for (int j = 0, yp = 0; j < height; j++) {
			// Chroma data follows the frameSize luma bytes. Each chroma row serves two luma rows.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv420sp[yp]) - 16;
				if (y < 0)
					y = 0;
				// Each V,U pair is read on even pixels and reused for the next odd pixel.
				if ((i & 1) == 0) {
					v = (0xff & yuv420sp[uvp++]) - 128;
					u = (0xff & yuv420sp[uvp++]) - 128;
				}

				int y1192 = 1192 * y;
				int r = (y1192 + 1634 * v);
				int g = (y1192 - 833 * v - 400 * u);
				int b = (y1192 + 2066 * u);

				r = (r < 0) ? 0 : ((r > 262143) ? 262143 : r);
				g = (g < 0) ? 0 : ((g > 262143) ? 262143 : g);
				b = (b < 0) ? 0 : ((b > 262143) ? 262143 : b);

				// Red is clamped to 18 bits, then shifted and masked to keep its top 8 bits. For
				// example, 262143 gives 255.
				int rgb = 0xff000000 | ((r << 6) & 0xff0000)
						| ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);

				sum += (rgb >> 16) & 0xFF;
			}
		}
		return sum;
	}
}

/*
 * Rearranges a frame made of a Y plane followed by interleaved two-byte chroma pairs into the
 * planar or semi-planar layout an encoder expects. Padding bytes can optionally be left between
 * luma and chroma. If the destination size differs from the source, the frame is returned
 * untouched.
 */
package com.iflytek.uvoice.create.video.helper;

public class YuvConverter {

	private int dstWidth;

	private int dstHeight;

	private int padding;

	private boolean planar;

	private boolean uvReversed = false;

	private int frameSize;

	private int srcWidth;

	private int srcHeight;
	
	/**
	 * Height comes first. The destination size is reset to the source size, so setDstWidth and
	 * setDstHeight must be called after this.
	 */
	public void setSize(int srcHeight, int srcWidth) {
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;
		this.dstWidth = srcWidth;
		this.dstHeight = srcHeight;
		this.frameSize = srcHeight * srcWidth;
	}

	public void setDstHeight(int dstHeight) {
		this.dstHeight = dstHeight;
	}

	public void setDstWidth(int dstWidth) {
		this.dstWidth = dstWidth;
	}

	public void setPlanar(boolean planar) {
		this.planar = planar;
	}

	public void setPadding(int padding) {
		this.padding = padding;
	}

	public void setColorFormat(int colorFormat) {
		switch (colorFormat) {
		case 19:
		case 20:
			setPlanar(true);
			break;
		case 21:
		case 39:
		case 0x7f000100:
			setPlanar(false);
			break;
		default:
			break;
		}
	}

	public void setUvReversed(boolean uvReversed) {
		this.uvReversed = uvReversed;
	}

	public int getDstHeight() {
		return dstHeight;
	}

	public int getDstWidth() {
		return dstWidth;
	}

	public int getPadding() {
		return padding;
	}

	public boolean isPlanar() {
		return planar;
	}

	public boolean isUvReversed() {
		return uvReversed;
	}

	private byte[] buffer;

	public byte[] convert(byte[] data) {
		// The work buffer holds width*height*3/2 plus padding bytes, e.g. 460800 for 640x480 with
		// no padding. It is reallocated only when that size changes, and the next call overwrites
		// a returned buffer.
		if(buffer == null || buffer.length != dstWidth * 3 * dstHeight/2 + padding) {
			buffer = new byte[dstWidth * 3 * dstHeight/2 + padding];
		}
		
		if (!planar) {
			// y是第一个
			if (dstWidth == srcWidth && dstHeight == srcHeight) {
				if (!uvReversed) {
					// Swaps the bytes of each chroma pair inside data itself, using buffer[0] as
					// scratch.
					for (int j = frameSize; j < frameSize + frameSize / 2; j += 2) {
						buffer[0] = data[j + 1];
						data[j + 1] = data[j];
						data[j] = buffer[0];
					}
				}
				// 这里先写y
				if (padding > 0) {
					System.arraycopy(data, 0, buffer, 0,
							frameSize);
					System.arraycopy(data, frameSize, buffer, frameSize
							+ padding, frameSize / 2);
					
					return buffer;
				} else {
					return data;
				}		
			} else {
				return data;
			}
		} else {
			// y是第一个
			if (dstWidth == srcWidth && dstHeight == srcHeight) {
				if (!uvReversed) {
					// Splits the pairs into two quarter-size planes: the second byte of each pair
					// fills the first plane and the first byte fills the second. For example, k =
					// 0 copies data[frameSize + 1] into buffer[0].
					for (int k = 0; k < frameSize / 4; k++) {
						buffer[k] = data[frameSize + 2 * k + 1];
						buffer[frameSize / 4 + k] = data[frameSize + 2 * k];
					}
				} else {
					for (int k = 0; k < frameSize / 4; k++) {
						buffer[k] = data[frameSize + 2 * k];
						buffer[frameSize / 4 + k] = data[frameSize + 2 * k + 1];
					}
				}
			}else {
				return data;
			}
			
			// 这里先挪uv，再写y
			if (padding == 0) {
				System.arraycopy(buffer, 0, data, frameSize,
						frameSize / 2);
				return data;
			} else {
				// System.arraycopy handles overlapping ranges as if through a temporary copy, so
				// the chroma moves up within buffer before Y is written in front of it.
				System.arraycopy(buffer, 0, buffer,
						frameSize + padding, frameSize / 2);
				System.arraycopy(data, 0, buffer, 0,
						frameSize);
				return buffer;
			}
		}
	}

}

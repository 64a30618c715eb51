/*
 * Computes one sample of a sky aurora. Given a ribbon index, a longitude and altitude in 0..1, the
 * elapsed time and a brightness amount, it returns a point on a sphere of radius 120 and a packed
 * ARGB color. Callers sample a grid of these pairs for each ribbon to build quads.
 */
package ru.zalnoto.visuals;

public final class AuroraMesh {
	public static final int RIBBONS = 3;
	public static final int BANDS = 12;

	private AuroraMesh() {
	}

	public static Point point(int ribbon, double longitude, double altitude, double time, float amount) {
		final double drift = time * 0.075;
		double angle = (longitude - 0.5) * Math.PI * 1.55 + ribbon * 2.0 + Math.sin(drift * 0.3) * 0.08;
		final double curtain = Math.sin(longitude * 12.0 + drift + ribbon * 1.9) * 0.10
			+ Math.sin(longitude * 27.0 - drift * 0.5 + ribbon) * 0.035;
		final double height = 0.17 + ribbon * 0.12
			+ Math.sin(longitude * 7.0 + drift * 0.65 + ribbon) * 0.08
			+ altitude * (0.42 + 0.09 * Math.sin(longitude * 10.0 + drift));
		angle += curtain * (0.45 + altitude * 0.55);
		final double radius = 120.0;
		final float x = (float) (radius * Math.cos(height) * Math.cos(angle));
		final float y = (float) (radius * Math.sin(height));
		final float z = (float) (radius * Math.cos(height) * Math.sin(angle));

		// Each sine factor is zero at 0 and 1, so alpha fades out at the ribbon ends and at its
		// bottom and top; at longitude 0.5 and altitude 0.5 this is 1 * 1 * exp(-0.325), about
		// 0.72.
		final double arch = Math.pow(Math.sin(Math.PI * longitude), 0.55)
			* Math.pow(Math.sin(Math.PI * altitude), 0.85) * Math.exp(-altitude * 0.65);
		final double needle = 0.5 + 0.5 * Math.sin(longitude * 295.0
			+ Math.sin(longitude * 19.0 + drift) * 2.3 + drift);
		final double pulse = 0.62 + 0.38 * needle * needle;
		// Clamping to 0..225 keeps alpha inside its byte, so amounts above 1 saturate instead of
		// spilling into the shift.
		final int alpha = (int) Math.clamp(420.0 * arch * pulse * (0.82 + 0.18 * Math.sin(drift * 0.7 + ribbon)) * amount, 0, 225);
		final int green = (int) (255 - altitude * 65);
		final int blue = (int) (125 + altitude * 130);
		// Red rises only above altitude 0.65 and reaches 45 + 110 = 155 at altitude 1, while green
		// falls from 255 to 190 and blue rises from 125 to 255.
		final int red = (int) (45 + Math.max(0, (altitude - 0.65) / 0.35) * 110);
		return new Point(x, y, z, alpha << 24 | red << 16 | green << 8 | blue);
	}

	public record Point(float x, float y, float z, int color) {
	}
}

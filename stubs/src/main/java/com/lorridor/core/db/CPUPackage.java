/* Stand-in for the host component framework (not the real host): the geometry of a CPU package (lengths in mm). */
package com.lorridor.core.db;

public class CPUPackage {
	/** Order matters: callers index by ordinal. */
	public enum Orientation {
		orUp, orRight, orDown, orLeft
	}

	public enum Pin1Position {
		ppEDGE
	}

	/** 0 = classic pins around the edge, 1 = BGA grid. */
	public int packageType;
	public double packageWidth;
	public double packageHeight;
	public int horizontalPinCount;
	public int verticalPinCount;
	public double chamferLT;
	public double chamferRT;
	public double chamferRB;
	public double chamferLB;
	public Pin1Position pin1Position = Pin1Position.ppEDGE;
	public Orientation pin1Side = Orientation.orUp;
	public double pinWidth;
	public double pinLength;
	public double pin2pinHoriz;
	public double pin2pinVert;
	public double pin2edgeHoriz;
	public double pin2edgeVert;
	public Orientation signSide = Orientation.orUp;
	public double signSize;
}

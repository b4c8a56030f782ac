/*
 * Lazily created, process-wide holder of the step total and the last package number; PProtocal
 * adds steps and sets the package number, and other code reads or resets them.
 */
package com.sellarel.mcloud.background.pedometer;

public class PedometerData {
	private static PedometerData pedometerData = null;
	private static int stepNumber;
	private int packageNumber;

	public static PedometerData getInstance() {
		if (pedometerData == null) {
			pedometerData = new PedometerData();
		}
		return pedometerData;
	}

	private PedometerData() {

	}

	public int getStepsNumber() {
		return stepNumber;
	}

	public void addStepsNumber(int stepNumber) {
		// The parameter shadows the static field, hence the class-qualified name.
		PedometerData.stepNumber += stepNumber;
	}

	public void setStepsNumber(int stepNumber) {
		PedometerData.stepNumber = stepNumber;
	}

	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}

	public int getPackageNumber() {
		return packageNumber;
	}
}

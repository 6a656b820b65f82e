/*
 * Callback that receives the id string of an executed advanced instruction job.
 */
package com.kochava.measurement.base.internal;

import androidx.annotation.NonNull;

public interface ExecutedAdvancedInstructionListener
{
	void onExecutedAdvancedInstruction(@NonNull final String jobExecuteAdvancedInstructionId);
}

/*
 * Callback that receives a finished Task with its result code, or TASK_RESULT_CANCELLED when the
 * task was cancelled.
 */
package com.velsalin.core.tasks;

public interface TaskObserver {
	void onTaskFinished(Task task, int resultCode);
}

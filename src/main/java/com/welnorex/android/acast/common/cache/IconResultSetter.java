/*
 * Runs on the UI thread after an AsyncIconLoader finishes, and puts the loaded bitmap, or the
 * task's placeholder for EMPTY, into the task's view.
 */
package com.welnorex.android.acast.common.cache;

final class IconResultSetter
    implements Runnable
{

    /**
     * The view and placeholder are read from the loader task rather than copied here.
     */
    private AsyncIconLoader task;
    private CachedIconDrawable icon;

    IconResultSetter(final AsyncIconLoader task_, final CachedIconDrawable icon_)
    {
        this.task = task_;
        this.icon = icon_;
    }

    @Override
    public final void run()
    {
        /* The bitmap may have failed to load. */
        if (this.icon == IconCache.EMPTY)
        {
            this.task.view.setImageResource(this.task.placeholderId);
        }
        else
        {
            this.task.view.setImageBitmap(this.icon.getBitmap());
        }
    }
}

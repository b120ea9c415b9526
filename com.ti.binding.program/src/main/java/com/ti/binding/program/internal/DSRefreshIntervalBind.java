/*
 * Keeps a Long bind value and the UpdateManager's shared refresh interval in step in both
 * directions. The constructor seeds the value from the manager and registers a change listener. A
 * Long written through setValue is pushed to the manager. A change made elsewhere reaches the
 * listener, which re-reads the interval on the realm thread and stores it in the bind. dispose
 * unregisters the listener.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.internal.update.IRefreshIntervalChangeListener;
import com.ti.backplane.internal.update.UpdateManager;

public class DSRefreshIntervalBind extends DSBaseValueBind implements IDisposable
{
    // DSRefreshIntervalBind needs to connect with event from the UpdateManager
    // when updated from outside
    IRefreshIntervalChangeListener refreshLisntener = new IRefreshIntervalChangeListener()
    {
        @Override
        public void onChanged()
        {
            onIntervalChanged();
        }
    };
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    DSRefreshIntervalBind( ProgramModelBase model )
    {
        // Seeded with the manager's current interval, so the bind starts equal to it before any
        // change event arrives.
        super( model,
               new Long( UpdateManager.getInstance()
                                      .getRefreshInterval() ) );
        UpdateManager.getInstance()
                     .addRefreshIntervalChangeListener( refreshLisntener );
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void setValue( Object value,
                          IFinished callback )
    {
        // The bind value is always updated, but only a Long is forwarded to the manager; any other
        // type leaves the shared interval unchanged.
        super.setValue( value,
                        callback );
        // if it is long
        if( value instanceof Long )
        {
            UpdateManager.getInstance()
                         .setRefreshInterval( ( (Long)value ).longValue() );
        }
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private void onIntervalChanged()
    {
        // The listener can fire on any thread, so the value is set from a task posted to the
        // realm.
        getModel().getBackplane()
                  .getRealm()
                  .asyncExec( new Runnable()
                  {
                      @Override
                      public void run()
                      {
                          // runs on the realm thread
                          setValue( new Long( UpdateManager.getInstance()
                                                           .getRefreshInterval() ),
                                    null );
                      }
                  } );
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void dispose()
    {
        // The null check makes a second dispose call do nothing.
        if( refreshLisntener != null )
        {
            UpdateManager.getInstance()
                         .removeRefreshIntervalChangeListener( refreshLisntener );
            refreshLisntener = null;
        }
    }
}

package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;
import com.ti.backplane.internal.update.IUpdateCompletedCallback;
import com.ti.backplane.internal.update.IUpdateListener;

/**
 * Long counter bind named "<debug context name>.$refresh_id", starting at 0. While its debug
 * context is non-null and enabled, every update from that context increments it by one. Dependants
 * use a change of this value as a signal to re-read.
 */
public class DSRefreshIdBind extends DSBaseValueBind
{
    AbstractBindDependent fParentBinds; // this is binds to the debug context, dependent binds, it is connected
                                        // if the debug context is not null
    Object fDebugContext; // this is the value of the debug context bind
    IUpdateListener updateListener; // this is not null when we are connect/listening to updates
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    DSRefreshIdBind( ProgramModelBase model,
                     DebugContextBind2 debugContextBind )
    {
        super( model,
               new Long( 0 ) );
        // we need to create a dependent bind on the debug context and its enabled flag
        // and this bind needs to connect/disconnect from the debug context
        // depending if new value for the debug context
        // set this bind name to the debug context
        setName( debugContextBind.getName() + "." + ProgramModelBase.DEBUG_CONTEXT_REFRESH_ID ); //$NON-NLS-1$
        // this is the enabled bind
        IBindValue enabeledBind = (IBindValue)debugContextBind.getBinding( ProgramModelBase.DEBUG_CONTEXT_ENABLED ); // this is the debug context enabled flag binding
        // Array order fixes the index: 0 is the debug context and 1 is its enabled flag.
        // onValueChanged, getDebugContextBind and getEnabledBind all depend on this order.
        fParentBinds = new AbstractBindDependent( new IBindValue[] { debugContextBind, enabeledBind } )
        {
            @Override
            public void onStatusChanged( int index,
                                         IStatus status )
            {
                // Any status change of either parent becomes this bind's status.
                DSRefreshIdBind.this.setStatus( status );
            }
            
            // for each value we either create or disconnect from the debug context
            @Override
            public void onValueChanged( int index,
                                        IFinished callback )
            {
                
                if( index == 0 )
                {
                    // we remove and add update listerner, to make sure the listerner is not removed out side
                    disconnectFromContext();
                    fDebugContext = getDebugContextBind().getValue();
                    // Only connects if the new context is non-null and enabled.
                    connectToContext();
                    
                }
                else if( index == 1 )
                {
                    // this is the enabled bind
                    if( isEnabeled() )
                    {
                        // just connect if we have debug context
                        connectToContext();
                    }
                    else
                    {
                        disconnectFromContext();
                    }
                }
                // callback may be null.
                if( callback != null )
                    callback.done( null );
            }
        };
        // Initial hookup. No listener is added until the context is non-null and enabled.
        fDebugContext = debugContextBind.getValue();
        // now lets connect
        connectToContext();
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    DSDebugContext getDebugContext()
    {
        return (DSDebugContext)fDebugContext;
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    IBindValue getDebugContextBind()
    {
        return fParentBinds.fBinds[0];
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    IBindValue getEnabledBind() // enabled/disabled flag
    {
        return fParentBinds.fBinds[1];
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    boolean isEnabeled()
    {// true only if the enabled bind holds Boolean true
        if( getEnabledBind() == null )
            return false;
        Object obj = getEnabledBind().getValue();
        if( obj == null )
            return false;
        if( !( obj instanceof Boolean ) )
            return false;
        return ( (Boolean)obj ).booleanValue();
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    void disconnectFromContext()
    {
        // Does nothing when no listener is registered, so it can be called repeatedly.
        if( getDebugContext() != null && updateListener != null )
        {
            getDebugContext().removeUpdateListener( updateListener );
            updateListener = null;
        }
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    void connectToContext()
    {
        if( getDebugContext() != null && isEnabeled() )
        {
            updateListener = new IUpdateListener()
            {
                @Override
                public void update( final IUpdateCompletedCallback updateCompelted )
                {
                    // The increment is done on the realm thread, where getValue and setValue are
                    // used.
                    getModel().getBackplane().getRealm().asyncExec( new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Assumes the value is a Long. At Long.MAX_VALUE the increment wraps
                            // to Long.MIN_VALUE.
                            long l = ( (Long)getValue() ).longValue();
                            l = l + 1;
                            setValue( new Long( l ),
                                      new IFinished()
                                      {
                                          
                                          @Override
                                          public void done( IStatus status )
                                          {
                                              // The update source is told it is complete only
                                              // after the new id has been set and its setValue has
                                              // finished.
                                              if( updateCompelted != null )
                                                  updateCompelted.done();
                                          }
                                      } );
                        }
                    } );
                }
            };
            getDebugContext().addUpdateListener( updateListener );
        }
    }
}

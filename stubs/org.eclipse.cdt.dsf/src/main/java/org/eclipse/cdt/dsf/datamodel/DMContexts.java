// Stand-in for CDT DSF's DMContexts: searches a context and its ancestors.
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts
{
   @SuppressWarnings("unchecked")
   public static <V extends IDMContext> V getAncestorOfType(IDMContext ctx, Class<V> ancestorType)
   {
      if (ctx == null || ancestorType.isInstance(ctx))
      {
         return (V)ctx;
      }
      for (IDMContext parent : ctx.getParents())
      {
         V found = getAncestorOfType(parent, ancestorType);
         if (found != null)
         {
            return found;
         }
      }
      return null;
   }
}

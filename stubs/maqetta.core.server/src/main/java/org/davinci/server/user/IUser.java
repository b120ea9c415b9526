// Stand-in for Maqetta's org.davinci.server.user.IUser (the user of the designer and his workspace).
package org.davinci.server.user;

public interface IUser
{
   void rebuildWorkspace();
}

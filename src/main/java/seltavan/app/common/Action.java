/*
 * Callback type whose invoke does nothing until a subclass overrides it.
 */
package seltavan.app.common;

public abstract class Action<T>
{
    public void invoke(T param)
    {

    }
}

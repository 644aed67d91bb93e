/**
 * Callback that switches an ImageWindow to a view type by its index.
 */
interface ListenerSetType
{
  void SetType(int whch);
}

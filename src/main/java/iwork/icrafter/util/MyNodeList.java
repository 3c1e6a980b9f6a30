/*
 * Wraps a Vector so DOM code can index it as a NodeList. The Vector is kept, not copied, so later
 * changes to it show here, and item returns null outside 0 to size-1 instead of throwing.
 */
package iwork.icrafter.util;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList over a Vector of nodes, as GetChildrenByTagName builds it.
 */
public class MyNodeList implements NodeList
{
  Vector nodes;

  public MyNodeList(Vector nodes)
  {
    this.nodes = nodes;
  }

  public Node item(int index)
  {
    if (index < 0 || index >= nodes.size())
      return null;
    return (Node)nodes.elementAt(index);
  }

  public int getLength()
  {
    return nodes.size();
  }
}

/*
 * Builds two Block objects from one shared definition, the first from the navigator's End[1] child
 * and the second from End[2], and looks either one up by id.
 */
package SeldeDex;

class BlockPair extends XmlSegment
{
  private Block startBlock;
  private Block endBlock;
  
  public BlockPair(String frameId, XmlNavigator parent)
  {
    super(frameId, parent, 1);
    
    // The original path is kept here and put back once both blocks are built, so the caller's
    // navigator ends where it started; each Block reads whatever path is set when it is
    // constructed.
    String path = parent.getXPath();
    parent.setXPath(path + "/End[1]");
    startBlock = new Block(getDefinition(), parent);
    
    parent.setXPath(path + "/End[2]");
    endBlock = new Block(getDefinition(), parent);
    
    parent.setXPath(path);
  }
  
  public Block findBlock(String frameId) {
    // startBlock is checked first, so it wins if both ids match the same frameId; null comes back
    // when neither matches.
    if (TextCompare.matches(frameId, startBlock.getId()))
      return startBlock;
    if (TextCompare.matches(frameId, endBlock.getId())) {
      return endBlock;
    }
    return null;
  }
}

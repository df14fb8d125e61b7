package uk.co.ixrerix.brentwood.wiki.tree

/**
 * A node which contains other nodes.
 */
interface ParentNode : Node {

    val children: MutableList<Node>

    /**
     * When true, the parser looks for no wiki syntax inside, only for this node's close.
     */
    fun isPlainTextContent() = false

    /**
     * When true, the newlines between source lines are not added to this node.
     */
    fun ignoreWhiteSpace() = false

    override fun text() = children.joinToString("") { it.text() }
}

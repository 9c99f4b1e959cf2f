// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;

public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int next;

    public Path(List<Node> nodes, BlockPos target, boolean reached) { this.nodes = nodes; this.target = target; this.reached = reached; }

    public boolean m_77392_() { return next >= nodes.size(); }
    public Node m_77401_() { return nodes.get(next); }
    public BlockPos m_77400_() { return nodes.get(next).m_77288_(); }
    public void m_77374_() { next++; }
    public boolean m_77403_() { return reached; }
}

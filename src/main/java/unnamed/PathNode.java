/*
 * Holds one search cell for PathFinder: its tile, its parent, the next link that threads it into
 * the open or closed list, and a cost of steps from the start plus Manhattan distance to
 * PathFinder's static goal. The goal must be set before construction, and the no-argument form
 * serves as an empty list head.
 */
package unnamed;

/**
 * 寻路节点
 */
public final class PathNode {

    // 所在方格的XY坐标
    public int x;
    public int y;

    // 从起点走过的步数
    private int depth;
    // 到终点的曼哈顿距离估计
    private int heuristic;

    // 总代价 = 步数 + 估计
    public int cost;

    // 父节点 决定路径的重要元素
    public PathNode parent;

    // 在寻路的时候用该属性把节点串成列表
    public PathNode next;

    // 构造函数
    public PathNode(int x, int y, PathNode parent) {

        this.x = x;
        this.y = y;
        this.parent = parent;

        // 到终点的曼哈顿距离
        this.heuristic = Math.abs(PathFinder.goalY - y) + Math.abs(PathFinder.goalX - x);

        if (parent != null) {

            depth = parent.depth + 1;

        } else {

            depth = 0;

        }

        cost = depth + heuristic;

    }

    public PathNode() {

    }

}

/*
 * Finds a four-way grid path for an actor with an A* search over two singly linked lists whose
 * empty head nodes are static and shared by every instance. findPath turns pixel positions into
 * tiles and stores the goal in static fields that the PathNode constructor reads for its estimate.
 * It then keeps taking the cheapest open node, moving it to the closed list and queuing its
 * walkable, unseen neighbours. The parent chain of the node it stops on is written to actor.path
 * as packed tile coordinates, start first. Because the goal and the lists are static, two searches
 * must not run at the same time.
 */
package unnamed;

/**
 * 寻路类。
 */
public final class PathFinder {

    // 终点XY（方格坐标）
    protected static int goalX;
    protected static int goalY;
    // 方向XY //                             上左下右
    private static final int[] moveDirsX = {0, -1, 0, 1};
    private static final int[] moveDirsY = {-1, 0, 1, 0};
    // 两个列表的头节点
    private static PathNode openList = new PathNode();
    private static PathNode closedList = new PathNode();

    // 用于地形判定
    private GameScene scene;

    // 构造方法
    public PathFinder(GameScene gameScene) {

        scene = gameScene;
    }

    // 寻找路径
    public final int[] findPath(Actor actor, int destX, int destY) {

        // 像素坐标转换为方格坐标
        int startX = actor.x / MapScreen2.tileSize;
        int startY = actor.y / MapScreen2.tileSize;

        // 终点写入静态字段，供PathNode计算估价
        goalX = destX / MapScreen2.tileSize;
        // The goal must be set before any PathNode is built, since the constructor reads it for
        // the heuristic. With a tile size of 16, pixel 35 maps to tile 2.
        goalY = destY / MapScreen2.tileSize;

        // 清空OpenList和ClosedList
        openList.next = null;
        closedList.next = null;

        // 将第一个节点添加到OpenList
        PathNode startNode = new PathNode(startX, startY, null);

        append(openList, startNode);

        PathNode current = null;

        // 如果OpenList不为空，执行寻路
        while (openList.next != null) {

            // 指向OpenList下一个节点
            current = openList.next;

            // 在OpenList中找到一个最小的
            PathNode scan = openList.next;
            // Scanning starts after the first open node, and the strict < keeps the
            // earliest-queued node among equal costs.
            scan = scan.next;

            while (scan != null) {

                if (scan.cost < current.cost) {

                    current = scan;

                }

                scan = scan.next;

            }

            // 如果找到了终点，结束
            if (current.x == goalX && current.y == goalY) {

                break;

            }

            // 将current从OpenList移动到ClosedList
            append(closedList, current);
            // current is already appended to the closed list, but its next still points into the
            // open list. The unlink below must also null current.next, or the closed list would
            // run on into open nodes.
            PathNode nodeDeleter = openList;

            while (nodeDeleter.next != null) {

                if (nodeDeleter.next == current) {

                    nodeDeleter.next = nodeDeleter.next.next;
                    current.next = null;

                    break;

                }

                nodeDeleter = nodeDeleter.next;

            }

            // 在四方寻找路径
            for (int dir = 0; dir < 4; dir++) {

                int x = current.x + moveDirsX[dir];
                int y = current.y + moveDirsY[dir];

                // A cell enters the open list at most once, so its parent stays the first node
                // that reached it. Bounds are checked first, so canStandAt only ever sees in-range
                // cells.
                if ((x >= 0) && (x < scene.map.mapWidth) && (y >= 0) && (y < scene.map.mapHeight) && !contains(x, y, openList) && !contains(x, y, closedList) && scene.map.canStandAt(actor, x, y)) {

                    PathNode newLeaf = new PathNode(x, y, current);
                    append(openList, newLeaf);

                }

            }

        }
        // This is true when the open list emptied without reaching the goal; current is then the
        // last node expanded. If that node is the start (nothing next to it was walkable), the
        // else branch still runs and yields a one-step path holding just the start. When the goal
        // was found it is still open, so this test fails.
        if (openList.next == null && ((current.x != startX) || (current.y != startY))) {

            if (Config.debug) {

                System.out.println("no way");

            }
            actor.path = null;

        } else {

            // 从终点沿父节点回溯，暂存路径
            int[] tempNodeStack = new int[512];

            // The buffer has room for 512 packed steps, collected from the goal back to the start.
            int pathSize = 0;

            // 每一步按 (y << 16) + x 保存
            while (current != null) {

                // Tile (3, 5) packs to (5 << 16) + 3 = 327683: x sits in the low 16 bits and y in
                // the bits above.
                tempNodeStack[pathSize++] = (current.y << 16) + current.x;
                current = current.parent;

            }

            actor.path = new int[pathSize];

            // 倒序存入，使路径从起点开始
            for (int i = 0; i < pathSize; i++) {

                // This reverses the chain. With pathSize 3, the goal at index 0 lands in slot 2
                // and the start at index 2 lands in slot 0.
                actor.path[(pathSize - i) - 1] = tempNodeStack[i];

            }

            actor.pathIndex = 0;

        }

        // 结束路径发现，清空OpenList和ClosedList
        openList.next = null;
        // The shared heads are emptied so this search's nodes are not kept or seen by the next
        // call.
        closedList.next = null;

        return actor.path;

    }

    /**
     * 在列表末尾追加一个节点。
     *
     * @param head 列表头节点
     * @param newNode 新的节点
     */
    private static void append(PathNode head, PathNode newNode) {

        // 找到末尾节点，把新节点补到末尾去
        while (head.next != null) {

            // head is the empty sentinel, so each append walks the whole list to reach its tail.
            head = head.next;

        }

        head.next = newNode;

    }

    /**
     * 判定某列表中是否包含指定坐标的节点。
     *
     * @param x 待判定节点X
     * @param y 待判定节点Y
     * @param list 待判定列表
     * @return 列表中存在该坐标时返回true
     */
    private static boolean contains(int x, int y, PathNode list) {

        // The head node holds no cell, so the scan starts at its successor; an empty list returns
        // false.
        boolean found = false;
        // 跳过头节点
        list = list.next;

        while (list != null) {

            if (list.x == x && list.y == y) {

                found = true;
                break;

            }
            list = list.next;

        }

        return found;
    }
}

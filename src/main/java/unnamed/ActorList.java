package unnamed;

/**
 * The actors of one map as a singly linked list through Actor.next. MapScreen2 sorts it in
 * place by feet y, so every change marks the map's draw order dirty.
 */
public final class ActorList {

    public Actor head;
    public int count;
    private MapScreen2 map;

    public ActorList(MapScreen2 map) {
        this.map = map;
    }

    public final void add(Actor a) {
        // next is cleared so an actor taken from another list does not bring that list's tail
        // along.
        a.next = null;
        if (head == null) {
            head = a;
        } else {
            Actor last = head;
            // add walks the whole list, so the new actor is last until MapScreen2 sorts the list
            // again.
            while (last.next != null) {
                last = last.next;
            }
            last.next = a;
        }
        count++;
        map.markDirty();
    }

    public final void remove(Actor a) {
        Actor before = null;
        // An actor that is not in the list is ignored, and count is not changed.
        for (Actor scan = head; scan != null; scan = scan.next) {
            if (scan == a) {
                if (before == null) {
                    head = scan.next;
                } else {
                    before.next = scan.next;
                }
                a.next = null;
                count--;
                map.markDirty();
                return;
            }
            before = scan;
        }
    }

    public final void clear() {
        // Only the head is dropped; the actors keep their own next links.
        head = null;
        count = 0;
        map.markDirty();
    }

    /**
     * The first actor with this id, or null.
     */
    public final Actor getActor(int id) {
        // Ids can repeat, since an NPC's id is its type, and the first match in the current draw
        // order wins.
        for (Actor scan = head; scan != null; scan = scan.next) {
            if (scan.id == id) {
                return scan;
            }
        }
        return null;
    }
}

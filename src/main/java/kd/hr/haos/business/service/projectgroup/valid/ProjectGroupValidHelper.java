/*
 * Compares dates by day and checks project-team cooperation relations, including parent links of
 * type PARENT_REL_TYPE, for cycles. The three public checks differ only in which relations of the
 * batch teams count as new and which stored relation types those replace. All of them go through
 * checkCoopRel, which builds one directed graph per relation type. It does this by querying
 * enabled current-version relations outward from the batch, one layer at a time, and then runs
 * isCycled from each batch team. The result holds one entry per relation type in the graph for
 * each batch team.
 */
package kd.hr.haos.business.service.projectgroup.valid;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.LongPredicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.haos.business.domain.repository.teamcoop.TeamCoopRelRepository;
import kd.hr.haos.common.model.cascade.CycleCheckResultWithType;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 项目团队校验：日期比较与协作关系（含上级关系）成环校验
 */
public class ProjectGroupValidHelper {
    /**
     * a 的日期晚于 b 的日期（按天比较），任一为空时返回 false
     */
    public static boolean checkDateLater(Date a, Date b) {
        return a != null && b != null && HRDateTimeUtils.dayAfter(a, b);
    }

    /**
     * a 的日期早于 b 的日期（按天比较），任一为空时返回 false
     */
    public static boolean checkDateEarlier(Date a, Date b) {
        // The arguments are swapped into dayAfter, so "a earlier than b" is tested as "b after a".
        return a != null && b != null && HRDateTimeUtils.dayAfter(b, a);
    }

    /**
     * 新设：本批次的上级（类型1010）与分录中的协作关系
     */
    public static List<CycleCheckResultWithType> checkCoopRel4New(List<DynamicObject> pjtList) {
        // The predicate that always returns true drops every stored relation of the batch teams,
        // so only the batch data describes them.
        return checkCoopRel(pjtList, pjt -> {
            List<long[]> rels = entryRels(pjt);
            rels.add(new long[] {TeamCoopRelRepository.PARENT_REL_TYPE, pjt.getLong("parentorg.id")});
            return rels;
        }, relTypeId -> true);
    }

    /**
     * 调整上级：新上级替换库中的上级关系
     */
    public static List<CycleCheckResultWithType> checkCoopRel4ParentChange(List<DynamicObject> pjtList) {
        // Only stored parent edges of the batch teams are replaced; their stored relations of
        // other types stay in the graph.
        return checkCoopRel(pjtList,
                pjt -> Collections.singletonList(new long[] {TeamCoopRelRepository.PARENT_REL_TYPE, pjt.getLong("parentorg.id")}),
                relTypeId -> relTypeId == TeamCoopRelRepository.PARENT_REL_TYPE);
    }

    /**
     * 保存协作关系：分录中的协作关系替换库中的协作关系（上级关系不变）
     */
    public static List<CycleCheckResultWithType> checkCoopRel4CoopRelChange(List<DynamicObject> pjtList) {
        // Entry relations replace the stored non-parent relations, while stored parent edges are
        // kept.
        return checkCoopRel(pjtList, ProjectGroupValidHelper::entryRels, relTypeId -> relTypeId != TeamCoopRelRepository.PARENT_REL_TYPE);
    }

    private static List<long[]> entryRels(DynamicObject pjt) {
        // Each entry row becomes {type id, cooperating team id}; rows with a 0 in either position
        // are dropped later, when edges are added.
        return pjt.getDynamicObjectCollection("entryentity").stream()
                .map(row -> new long[] {row.getLong("coopreltype.id"), row.getLong("cooporgteam.id")})
                .collect(Collectors.toList());
    }

    /**
     * 按关系类型构建 组织 -> 关联组织 的图：库中已启用的当前版本关系从本批次向外逐层查询，本批次团队
     * 被替换类型的库中关系以本批次的关系代替；再判断本批次每个团队沿同一类型的关系能否回到自身。
     *
     * @param batchRels 本批次团队的关系，每个为 {类型id, 关联组织id}
     * @param replaced  本批次团队的库中关系里被替换的类型
     */
    private static List<CycleCheckResultWithType> checkCoopRel(List<DynamicObject> pjtList,
                                                               Function<DynamicObject, List<long[]>> batchRels,
                                                               LongPredicate replaced) {
        // The TreeMap orders the results by relation type id.
        Map<Long, Map<Long, Set<Long>>> typeVsGraph = new TreeMap<>();
        Map<Long, List<long[]>> boVsRels = new LinkedHashMap<>();
        // Relations are keyed by boid, so a boid listed twice keeps only the last team's
        // relations.
        pjtList.forEach(pjt -> boVsRels.put(pjt.getLong("boid"), batchRels.apply(pjt)));

        Set<Long> frontier = new HashSet<>(boVsRels.keySet());
        boVsRels.forEach((bo, rels) -> rels.forEach(rel -> {
            // A zero type or target adds no edge, so a team whose parentorg id is 0 has no parent
            // edge.
            if (rel[0] != 0 && rel[1] != 0) {
                addEdge(typeVsGraph, rel[0], bo, rel[1]);
                frontier.add(rel[1]);
            }
        }));

        Set<Long> visited = new HashSet<>();
        while (!frontier.isEmpty()) {
            // Marking the whole layer visited before the query ensures no org is queried twice.
            // The loop ends once a layer finds no unseen target, which takes one query per layer.
            visited.addAll(frontier);
            DynamicObject[] storedRels = TeamCoopRelRepository.getInstance()
                    .queryOriginalArray4EnabledCurrentVersionByOt("org.id, coopreltype.id, cooporgteam.id", frontier);
            frontier.clear();
            for (DynamicObject storedRel : storedRels) {
                long org = storedRel.getLong("org.id");
                long relTypeId = storedRel.getLong("coopreltype.id");
                long coopOrg = storedRel.getLong("cooporgteam.id");
                // Stored rows of a replaced type are skipped for batch teams, because the batch
                // relations added above take their place.
                if (boVsRels.containsKey(org) && replaced.test(relTypeId)) {
                    continue;
                }
                addEdge(typeVsGraph, relTypeId, org, coopOrg);
                // Only targets of edges that were actually added are queued, so skipped stored
                // relations do not widen the search.
                if (!visited.contains(coopOrg)) {
                    frontier.add(coopOrg);
                }
            }
        }

        List<CycleCheckResultWithType> results = new ArrayList<>();
        // Every type graph is checked against every batch team, even a team with no edges of that
        // type, which simply yields false.
        typeVsGraph.forEach((relTypeId, graph) -> boVsRels.keySet().forEach(bo ->
                results.add(new CycleCheckResultWithType(bo, isCycled(graph, bo), relTypeId))));
        return results;
    }

    private static void addEdge(Map<Long, Map<Long, Set<Long>>> typeVsGraph, long relTypeId, long from, long to) {
        // The LinkedHashSet drops duplicate edges between the same two orgs of one type.
        typeVsGraph.computeIfAbsent(relTypeId, key -> new LinkedHashMap<>()).computeIfAbsent(from, key -> new LinkedHashSet<>()).add(to);
    }

    /**
     * 从 start 沿关系出发能否回到 start
     */
    private static boolean isCycled(Map<Long, Set<Long>> graph, long start) {
        Set<Long> seen = new HashSet<>();
        // The search starts from start's direct targets, not from start itself, so reaching start
        // again proves a cycle; a self-loop from A to A returns true at once.
        Deque<Long> todo = new ArrayDeque<>(graph.getOrDefault(start, Collections.emptySet()));
        while (!todo.isEmpty()) {
            long next = todo.poll();
            if (next == start) {
                return true;
            }
            // seen stops re-expansion, so cycles that do not pass through start still end the
            // search.
            if (seen.add(next)) {
                todo.addAll(graph.getOrDefault(next, Collections.emptySet()));
            }
        }
        return false;
    }
}

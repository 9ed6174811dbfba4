package kd.hr.haos.business.service.projectgroup.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 项目团队信息服务
 */
public interface IProjectInfoService {
    /**
     * 是否根项目团队（上级为行政组织）
     */
    boolean isRootProjectTeam(DynamicObject pjt);
}

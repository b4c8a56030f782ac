/*
 * Posts a named set of module specifications, or a type id, through UrlFormatter.postModules. Each
 * constructor sets one of modules and typeId and nulls the other.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.task.TaskResult;
import com.sellarel.mcloud.network.UrlFormatter;

import java.util.ArrayList;
import java.util.List;

public class ModuleListTask extends BaseCloudTask {
    private String name;
    private Integer typeId;
    private List<ModuleSpecification> modules;

    public ModuleListTask(String name, Integer typeId) {
        super(0);
        this.name = name;
        this.modules = null;
        this.typeId = typeId;
    }

    public ModuleListTask(String name, List<ModuleSpecification> modules) {
        super(0);
        this.name = name;
        this.modules = modules;
        this.typeId = null;
    }

    public ModuleListTask(String name, ModuleSpecification specification) {
        super(0);
        this.name = name;
        this.typeId = null;
        // Wraps the single specification in a new one-element list, so compute passes a list in
        // this case.
        modules = new ArrayList<ModuleSpecification>();
        modules.add(specification);
    }

    @Override
    protected TaskResult compute(Void... params) {
        // Either modules or typeId reaches this call as null.
        return UrlFormatter.getInstance().postModules(name, modules, typeId);
    }

}

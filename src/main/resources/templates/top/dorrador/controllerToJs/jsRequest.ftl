import request from '@/utils/request'

/**
 * ${className}<#if filePath??>（${filePath}）</#if>
<#if classDoc??>
 * ${classDoc}
</#if>
 */
<#list methodList as m>

<#if m.methodDoc?? || m.methodparameters??>
/**
<#if m.methodDoc??>
 * ${m.methodDoc}
</#if>
<#if m.methodparameters??>
 * 参数：${m.methodparameters}
</#if>
 */
</#if>
export function ${m.methodName}(<#if m.methodRequestParam??>params</#if><#if m.methodRequestParam?? && m.methodRequestBody??>, </#if><#if m.methodRequestBody??>data</#if>) {
  return request({
    url: <#if classUrl??>${classUrl} + </#if><#if m.methodUrlParams??><#if m.methodUrlNotParams??>${m.methodUrlNotParams} + </#if>`${m.methodUrlParams}`<#else>${m.methodUrl!"''"}</#if>,
    method: '${m.methodType}'<#if m.methodRequestParam??>,
    params</#if><#if m.methodRequestBody??>,
    data</#if>
  })
}
</#list>

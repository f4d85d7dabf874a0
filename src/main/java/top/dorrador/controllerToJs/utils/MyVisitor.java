/*
 * Walks one parsed controller and turns it into FreeMarker data: the package, class and method
 * visits fill templateData and methodList, and freeMarker() then renders them to a .js file. For
 * each method with a mapping annotation, visit(MethodDeclaration) runs a fixed pipeline on a fresh
 * map: HTTP verb and URL, parameter flags, path variables rewritten as template-literal
 * placeholders, a de-duplicated name, and the URL split into static and placeholder parts. Each
 * step reads keys written earlier, so the order matters, and since state is per instance one
 * visitor serves one file.
 */
package top.dorrador.controllerToJs.utils;

import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.PackageDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.visitor.VoidVisitorAdapter;

import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import top.dorrador.JavaFileAnalysisTool.utils.MyAnnotationExpr;
import top.dorrador.common.utils.StringUtilsZX;
import top.dorrador.freemarker.utils.FreeMarkerTemplateUtils;

public class MyVisitor extends VoidVisitorAdapter<Void> {


    private final String saveJsDirPath;
    /**
     * Top-level template model: filePath, className, classUrl, classDoc and, just before
     * rendering, methodList.
     */
    private Map<String, Object> templateData = new HashMap<>();
    private List<Map<String, Object>> methodList = new ArrayList<>();
    /**
     * Counts how often each Java method name has appeared in this file, so repeated names can be
     * numbered.
     */
    private Map<String, Integer> methodNameMap = new HashMap<>();
    /**
     * Loaded once at class initialisation and shared by all instances.
     */
    private static Template apiTemplate;


    static {
        try {
            apiTemplate = FreeMarkerTemplateUtils.getTemplate("top/dorrador/controllerToJs/jsRequest.ftl");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public MyVisitor(String saveJsDirPath) {
        this.saveJsDirPath = saveJsDirPath;
    }

    @Override
    public void visit(PackageDeclaration n, Void arg) {
        templateData.put("filePath", n.getName().asString());
        super.visit(n, arg);
    }

    /**
     * Tries GetMapping, PostMapping, DeleteMapping, PutMapping and RequestMapping in that order;
     * Optional.get throws when an annotation is absent, which falls into the next catch, so the
     * first usable one wins. False, meaning skip the method, is returned only when none of them
     * yields a value without throwing.
     */
    private boolean methodUrlAndType(MethodDeclaration n, Map<String, Object> methodMap) {
        try {
            AnnotationExpr getMapping = n.getAnnotationByName("GetMapping").get();
            methodMap.put("methodUrl", MyAnnotationExpr.getValueByParameter(getMapping, "value"));
            methodMap.put("methodType", "GET");
        } catch (Exception ignored) {
            try {
                AnnotationExpr postMapping = n.getAnnotationByName("PostMapping").get();
                methodMap.put("methodUrl", MyAnnotationExpr.getValueByParameter(postMapping, "value"));
                methodMap.put("methodType", "POST");
            } catch (Exception ignored1) {
                try {
                    AnnotationExpr deleteMapping = n.getAnnotationByName("DeleteMapping").get();
                    methodMap.put("methodUrl", MyAnnotationExpr.getValueByParameter(deleteMapping, "value"));
                    methodMap.put("methodType", "DELETE");
                } catch (Exception ignored2) {
                    try {
                        AnnotationExpr putMapping = n.getAnnotationByName("PutMapping").get();
                        methodMap.put("methodUrl", MyAnnotationExpr.getValueByParameter(putMapping, "value"));
                        methodMap.put("methodType", "PUT");
                    } catch (Exception ignored3) {
                        try {
                            AnnotationExpr requestMapping = n.getAnnotationByName("RequestMapping").get();
                            methodMap.put("methodUrl", MyAnnotationExpr.getValueByParameter(requestMapping, "value"));
                            // A RequestMapping with no method attribute, or with any verb other
                            // than POST, PUT or DELETE, is emitted as GET.
                            String method = MyAnnotationExpr.getValueByParameter(requestMapping, "method");
                            if ("RequestMethod.POST".equals(method)) {
                                method = "POST";
                            } else if ("RequestMethod.PUT".equals(method)) {
                                method = "PUT";
                            } else if ("RequestMethod.DELETE".equals(method)) {
                                method = "DELETE";
                            } else {
                                method = "GET";
                            }
                            methodMap.put("methodType", method);
                        } catch (Exception ignored4) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * The first list keeps its name, the second becomes list2 and the third list3, so overloads
     * map to distinct JavaScript functions.
     */
    private void methodName(MethodDeclaration n, Map<String, Object> methodMap) {
        String methodName = n.getNameAsString();
        if (methodNameMap.get(methodName) != null) {
            methodNameMap.put(methodName, methodNameMap.get(methodName) + 1);
            methodMap.put("methodName", methodName + methodNameMap.get(methodName));
        } else {
            methodNameMap.put(methodName, 1);
            methodMap.put("methodName", methodName);
        }
        String toLowerCase = methodName.toLowerCase();
        // export and delete are JavaScript reserved words, so these names, counter included, get a Method suffix.
        if ("export".equals(toLowerCase) || "delete".equals(toLowerCase)) {
            methodMap.put("methodName", methodMap.get("methodName") + "Method");
        }
    }

    /**
     * Works on the URL already rewritten by urlPathParameter. For `/user/${data.id}` the split on
     * /$ gives `/user and {data.id}`, so methodUrlNotParams becomes `/user` and methodUrlParams
     * /${data.id}, losing the trailing backtick. A URL that starts with a placeholder leaves
     * split[0] as just the backtick, so methodUrlNotParams is dropped; with no /$ it stays the
     * whole URL and methodUrlParams is unset.
     */
    private void urlParams(Map<String, Object> methodMap) {
        Object o = methodMap.get("methodUrl");
        if (o == null) {
            return;
        }
        String methodUrl = o.toString();
        methodMap.put("methodUrlNotParams", methodUrl);
        String[] split = methodUrl.split("/\\$");
        if (split.length > 1) {
            if ("`".equals(split[0])) {
                methodMap.remove("methodUrlNotParams");
            } else {
                methodMap.put("methodUrlNotParams", split[0] + "`");
            }
            StringBuilder params = new StringBuilder();
            for (int i = 1; i < split.length; i++) {
                params.append("/$").append(split[i]);
            }
            methodMap.put("methodUrlParams", params.substring(0, params.length() - 1));
        }
    }

    private void methodParams(MethodDeclaration n, Map<String, Object> methodMap) {
        //              添加方法参数
        StringBuilder methodparameters = new StringBuilder();
        NodeList<Parameter> parameters = n.getParameters();
        int parameterLength = parameters.size();//参数总共的长度
        for (Parameter parameter : parameters) {
            methodparameters.append(parameter.toString()).append("，");
            if (Arrays.asList("HttpServletRequest", "HttpServletResponse").contains(parameter.getType().asString())) {
                parameterLength--;
            }
        }
        if (methodparameters.length() > 0) {
            methodMap.put("methodparameters", methodparameters.substring(0, methodparameters.length() - 1));
            if (parameterLength > 1) {//如果参数长度大于1，那么就是对象传入的参数
                methodMap.put("methodRequestParam", true);
            }
            if (methodparameters.lastIndexOf("@RequestBody") != -1) {
                methodMap.put("methodRequestBody", true);
            } else {
                methodMap.put("methodRequestParam", true);
            }
        }
    }

    /**
     * Treats the mapping value as a quoted literal: "user/{id}" becomes `user/{id}`, gains a slash
     * after the backtick, and each { turns into ${params. when methodRequestParam is set or
     * ${data. otherwise, giving `/user/${params.id}`. Any exception, such as a missing URL or one
     * shorter than two characters, leaves methodUrl unchanged.
     */
    private void urlPathParameter(Map<String, Object> methodMap) {
        try {
            String methodUrl = methodMap.get("methodUrl").toString().replaceAll("\"", "`");
            if (methodUrl.toCharArray()[1] != '/') {
                methodUrl = new StringBuilder(methodUrl).insert(1, '/').toString();
            }
            String[] split = methodUrl.split("\\{");
            if (split.length == 1) {//没有路径变量，直接使用原url
                methodMap.put("methodUrl", split[0]);
            } else {//分割出来了，说明变量已经被提取出来了，那么我们就要根据参数对象还是参数手动的给它指向
                if (methodMap.get("methodRequestParam") != null) {
                    methodMap.put("methodUrl", String.join("${params.", split));
                } else {
                    methodMap.put("methodUrl", String.join("${data.", split));
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void visit(MethodDeclaration n, Void arg) {
        Map<String, Object> methodMap = new HashMap<>();
//        获取requestUrl
        if (!methodUrlAndType(n, methodMap)) {
            // Returning here also skips super.visit, so nothing inside an unmapped method is
            // visited.
            return;
        }//不是请求映射方法，直接返回

        // methodParams must run before urlPathParameter, which reads methodRequestParam, and
        // urlPathParameter before urlParams, which splits on the placeholders it produces.
        methodParams(n, methodMap);

//        url路径参数
        urlPathParameter(methodMap);

//        获取方法名
        methodName(n, methodMap);

//        提取url的参数
        urlParams(methodMap);

        try {
            AnnotationExpr apiOperation = n.getAnnotationByName("ApiOperation").get();
            // methodDoc is the annotation's whole source text, not just its value; without
            // ApiOperation the key is absent.
            methodMap.put("methodDoc", apiOperation.toString());
        } catch (Exception ignored) {
        }
        methodList.add(methodMap);

        super.visit(n, arg);
    }

    @Override
    public void visit(ClassOrInterfaceDeclaration n, Void arg) {
        // Stored as a SimpleName and stringified on render; a nested type, visited after its
        // enclosing one, overwrites it.
        templateData.put("className", n.getName());

//        获取classUrl
        try {
            AnnotationExpr requestMapping = n.getAnnotationByName("RequestMapping").get();
            // requireNonNull turns a missing value into an exception caught below, leaving
            // classUrl unset; otherwise "api/user" becomes `/api/user` as with method URLs.
            String value = Objects.requireNonNull(MyAnnotationExpr.getValueByParameter(requestMapping, "value")).replaceAll("\"", "`");
            if (value.toCharArray()[1] != '/') {
                value = new StringBuilder(value).insert(1, '/').toString();
            }
            templateData.put("classUrl", value);
        } catch (Exception ignored) {
        }
//        获取类注释
        try {
            AnnotationExpr api = n.getAnnotationByName("Api").get();
            templateData.put("classDoc", api.toString());
        } catch (Exception ignored) {
        }
        super.visit(n, arg);
    }

    /**
     * className must have been set by a class visit, or get("className").toString() throws; the
     * output is className run through the StringUtilsZX helpers with a - separator, plus .js,
     * under saveJsDirPath.
     */
    public void freeMarker() throws IOException, TemplateException {
        templateData.put("methodList", methodList);
        FreeMarkerTemplateUtils.generate(apiTemplate, templateData, saveJsDirPath + File.separator + StringUtilsZX.wireSeparationToLowercase(StringUtilsZX.bigCamelCaseToCustomSeparator(templateData.get("className").toString(), "-")) + ".js");
    }

}

/*
 * Generates one JavaScript request file per Spring controller. It reads a source path and an
 * output directory from standard input, then collects either that single .java file or every .java
 * file beneath the directory. Each file is parsed with JavaParser and kept only if it passes the
 * RestController/Controller annotation check. Each kept file gets its own MyVisitor, which gathers
 * class and method data during the AST walk and then renders it through the FreeMarker template
 * into the output directory.
 */
package top.dorrador.controllerToJs;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;

import freemarker.template.TemplateException;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;

import top.dorrador.JavaFileAnalysisTool.utils.JavaFileAnalys;
import top.dorrador.controllerToJs.utils.MyVisitor;
import top.dorrador.freemarker.utils.FreeMarkerTemplateUtils;

public class Main {

    public static void main(String[] args) throws IOException, TemplateException {
        System.err.println("本工具通过解析springboot的请求注解统一生成js的请求文件");
        System.err.println("文件整个注释使用整个@Api          --swagger注解");
        System.err.println("方法注释直接使用整个@ApiOperation --swagger注解");
        System.err.println("要修改模板文件直接用压缩软件打开，打开resources/templates/top/dorrador/controllerToJs/jsRequest.ftl文件，自行进行修改，修改完成压缩回去即可");
        System.err.println("如果你是win+idea打开文件夹，那么在idea里面只要点击文件夹，然后按ctrl+shift+c就可以复制完整的路径");
        System.err.println("如果文件路径的最后是.java结束，本工具就认为是.java源文件");

        Scanner in = new Scanner(System.in);
        String projectRootPath = null;
        while (true) {
            System.err.print("请您输入项目的绝对路径或者java文件的绝对路径：");
            projectRootPath = in.nextLine();
            // A blank line re-prompts; only non-empty input ends the loop.
            if (null == projectRootPath || "".equals(projectRootPath)) continue;
            break;
        }
        String saveJsDirPath = null;
        while (true) {
            System.err.print("请您输入代码生成的根目录：");
            saveJsDirPath = in.nextLine();
            if (null == saveJsDirPath || "".equals(saveJsDirPath)) continue;
            break;
        }
        // Desktop.open throws unless the directory already exists, so the output root must be
        // created beforehand; it is opened before any file is generated.
        Desktop.getDesktop().open(new File(saveJsDirPath));

        Collection<File> files = new ArrayList<>();
        // The extension test ignores case: /src/UserController.JAVA yields .JAVA and is parsed
        // alone, while /home/proj, with no dot, is scanned recursively for files with the java
        // extension.
        if (-1 != projectRootPath.lastIndexOf('.') && ".JAVA".equals(projectRootPath.substring(projectRootPath.lastIndexOf('.')).toUpperCase())) {
            files.add(new File(projectRootPath));
        } else {
            files = FileUtils.listFiles(new File(projectRootPath), new String[]{"java"}, true);
        }

        JavaParser javaParse = new JavaParser();
        for (File file : files) {
            CompilationUnit cu = javaParse.parse(file).getResult().orElse(null);
            // A file the parser cannot read at all is skipped, so the other controllers are still generated.
            if (null == cu) {
                System.out.println(file.getAbsolutePath() + "：文件无法解析，已跳过");
                continue;
            }
            if (!JavaFileAnalys.isByAnnotationNameOr(cu, new String[]{"RestController","Controller"})) {
                continue;
            }
            System.out.println(file.getAbsolutePath() + "：文件开始解析-------------------------------------------------");
            // A new visitor per file keeps template data, the method list and the duplicate-name
            // counters from carrying over into the next controller's output.
            MyVisitor visitor = new MyVisitor(saveJsDirPath);
            cu.accept(visitor, null);
            // Rendering must come after accept, because the template data it writes is filled in
            // only by the visit callbacks.
            visitor.freeMarker();
            System.out.println(file.getAbsolutePath() + "：文件解析结束-------------------------------------------------\n");

        }

        FreeMarkerTemplateUtils.clearCache();

    }
}

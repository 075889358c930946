/*
 * Stand-in server route (not part of the app): the image hosts. Any path ending in .png, .jpg,
 * .jpeg or .gif on any host answers a small solid PNG, so every picture URL of the ad and news
 * stand-ins loads.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

final class ImageRoute implements StandInServer.Route {

    @Override
    public boolean serve(String host, String path, HttpExchange exchange) throws IOException {
        if (!path.matches("(?i).*\\.(png|jpe?g|gif)$")) {
            return false;
        }
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x3F51B5 ^ (path.hashCode() & 0x3F3F3F)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        StandInServer.reply(exchange, 200, "image/png", out.toByteArray());
        return true;
    }
}
